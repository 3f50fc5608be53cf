/*
 * Routes debug messages, analytics events and caught exceptions through one set of static calls,
 * choosing between the device log and AppCenter. Each public function forwards to one of three
 * private sinks. Events and errors go to the log when a debugger is attached or
 * displayBuildVersions is true, and otherwise to AppCenter Analytics or Crashes with the signed-in
 * username added. Debug messages only reach the log.
 */
package com.zennorel.mobile.helpers

import android.os.Debug
import android.util.Log
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.zennorel.mobile.extensions.containsIc
import com.zennorel.mobile.viewModels.UserViewModel

/** Helper class to provide a single interface to AppCenter statistics & crash reporting.
 * Debug data goes to the console, preventing trash from making it's way into analytics,
 * while still conveniently allowing for easy debug logging with an emoji prefix for easy filtering. */

public abstract class LogHelper private constructor() { companion object {

    fun debug(msg: String, props: HashMap<String, String>? = null) { logToConsole("\u270f\ufe0f", msg, props) }

    fun event(event: String) { logToAnalytics("\u270f\ufe0f", event) }

    fun eventWithProperties(event: String, location: String, props: HashMap<String, String>) {
        logToAnalytics("\u270f\ufe0f", event, location, props)
    }

    fun error(exception: Throwable) { logToCrashes(exception) }

    fun errorWithProperties(exception: Throwable, props: HashMap<String, String>) {
        logToCrashes(exception, props)
    }

    private fun logToCrashes(exception: Throwable, properties: HashMap<String, String>? = null) {
        // A passed-in map is used as is, so the Username entry is added to the caller's own map.
        var props = properties ?: HashMap()
        val displayBuildVersions = "release".containsIc("debug")
        if (Debug.isDebuggerConnected() || displayBuildVersions) {
            logToConsole("\u26a0\ufe0f",
                    Log.getStackTraceString(exception), properties)
        } else {
            if (UserViewModel.username != "") {
                props["Username"] = UserViewModel.username
            }
            // An empty map is sent as null, so an error with no properties and no username carries
            // no property set.
            Crashes.trackError(exception,
                    if (props.size > 0) props else null, null)
        }
    }

    private fun logToAnalytics(emoji: String, event: String, location: String? = null, properties: HashMap<String, String>? = null) {
        var props = properties ?: HashMap()
        // A null or empty location adds nothing; eventWithProperties("E", "Foo()", map) sends
        // Location=Foo() alongside the map's entries.
        if (!location.isNullOrEmpty()) {
            props["Location"] = location
        }
        val displayBuildVersions = "release".containsIc("debug")
        if (Debug.isDebuggerConnected() || displayBuildVersions) {
            logToConsole(emoji, event, properties)
        } else {
            if (UserViewModel.username != "") {
                props["Username"] = UserViewModel.username
            }
            Analytics.trackEvent(event,
                    if (props.size > 0) props else null)
        }
    }

    /**
     * Repeats the debugger and flag check, so debug() output is dropped in any other state;
     * properties get a second log line only when present.
     */
    private fun logToConsole(emoji: String, msg: String, props: HashMap<String, String>? = null) {
        val displayBuildVersions = "release".containsIc("debug")
        if (Debug.isDebuggerConnected() || displayBuildVersions) {
            Log.d("LogHelper", "$emoji $msg")
            if (props?.isNotEmpty() == true) {
                Log.d("LogHelper", "$emoji Properties: $props")
            }
        }
    }

} }
