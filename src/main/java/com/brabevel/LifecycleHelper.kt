/*
 * Turns the application's activity lifecycle callbacks into a list of no-argument listeners that
 * fire only on resume. It reaches the Application through applicationContext, so any Context can
 * be passed in.
 */
package com.brabevel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** Calls its listeners each time an activity of the app comes to the front, until stopped. */
class LifecycleHelper(context: Context) : Application.ActivityLifecycleCallbacks {
    private val application = context.applicationContext as Application
    private val listeners = mutableListOf<() -> Unit>()

    init {
        // Registration happens during construction, so every resume after that point is seen.
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * The list is not synchronized, so listeners should be added on the main thread, where the
     * callbacks run.
     */
    fun addListener(listener: () -> Unit) = listeners.add(listener)

    /**
     * The listeners are kept after stop; only the lifecycle callbacks end.
     */
    fun stop() = application.unregisterActivityLifecycleCallbacks(this)

    /**
     * Every resume calls every listener, so moving from one activity to another calls them again.
     */
    override fun onActivityResumed(activity: Activity) = listeners.forEach { it() }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
