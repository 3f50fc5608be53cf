/*
 * Shows a version warning whose title and message come from ConfigurationInfo, and sets the
 * version state to WarningShown as soon as the screen is created. The continue handler sends the
 * user to MainActivity when logged in or to LoginActivity otherwise. The app store handler opens
 * the update URL directly for packages containing ".main" or ".test". Otherwise it tries the Play
 * Store app and falls back to the update URL when no handler is found or an exception is thrown.
 */
package com.zennorel.mobile.activities

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.ApplicationVersionState
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicService

class WarningActivity : UCHActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.Companion.event("Warning Activity Shown")

        setContentView(R.layout.warning_activity)

        val headerText = findViewById<TextView>(R.id.warning_header)
        headerText.text = ConfigurationInfo.warningVersionTitle()

        val warningText = findViewById<TextView>(R.id.warning_message)
        warningText.text = ConfigurationInfo.warningVersionMessage()

        //transition past the warning state
        ConfigService.currentVersionState = ApplicationVersionState.WarningShown
    }

    /**
     * Both branches call finish(), so pressing back from the next screen does not return to this
     * warning.
     */
    fun continueToAppClicked(view: View) {
        LogHelper.Companion.event("Warning By-Passed")

        //decide if we go to the login or to the main page
        if (EpicService.isLoggedIn()) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    fun appStoreClicked(view: View) {
        LogHelper.Companion.event("Warning App Store Redirect")
        openToAppStore()
    }

    /**
     * Open a handler specifically to the GooglePlay Store immediately - should be gracefully downgraded if no valid app-store is available.
     */
    private fun openToAppStore() {
        // Read before the try block so the catch block can still open the same URL.
        val redirectUrl = ConfigurationInfo.updateUrl()
        try {
            //".main" and ".test" builds go straight to the update url
            if (packageName.contains(".main") || packageName.contains(".test")) {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))
                startActivity(marketIntent)
                return
            }

            //try to open the app with the GooglePlay Application ID
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zennorel.mobile"))
            // Lists every activity that can handle the market link; the loop below uses only the
            // one whose package is com.android.vending.
            val resolveInfos = packageManager.queryIntentActivities(intent, 0)
            //prefer the Google Play Store app if it can handle the intent
            for (resolveInfo in resolveInfos) {
                if (resolveInfo.activityInfo.applicationInfo.packageName == "com.android.vending") {
                    val activityInfo = resolveInfo.activityInfo
                    val cn = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                    // Setting the component explicitly sends the intent straight to the Play Store
                    // activity rather than letting the system choose among handlers.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.component = cn

                    startActivity(intent)
                    return
                }
            }
            // Reached when no Play Store activity was found, so the update URL opens in whatever
            // app handles it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
        } catch (ex: Exception) {
            // Logs the exception, its message and its stack trace with fixed fallback strings
            // before retrying with the plain update URL.
            val errorMsg = HashMap<String, String>()
            errorMsg["Error"] = "Google PlayStore not Installed, Redirecting to system browser"
            errorMsg["ErrorMessage"] = ex.message ?: "Unable to parse error message"
            errorMsg["ErrorStackTrace"] = Log.getStackTraceString(ex) ?: "Unable to parse stack trace"
            LogHelper.Companion.errorWithProperties(ex, errorMsg)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
        }
    }
}
