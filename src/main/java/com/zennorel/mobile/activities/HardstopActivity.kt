/*
 * Shows a blocking screen whose header, message and app store button depend on
 * ConfigService.currentVersionState, read once in onCreate. Connection, service and busy states
 * get fixed strings. Any other state lets a non-empty maintenance message win, and only without
 * one does Invalid show the minimum-version prompt or ShowWarning hand off to WarningActivity.
 * Three View-taking handlers exit the process, open the app store, or clear a saved web server
 * override and navigate to logout. The reset frame appears only when a saved override has a
 * non-empty name.
 */
package com.zennorel.mobile.activities

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.ApplicationVersionState
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.NavigationService

class HardstopActivity : AppCompatActivity() {
    /**
     * Created in onCreate; resetEnvironment also uses it, so that handler must not run before
     * onCreate.
     */
    private lateinit var epicEnvironmentOverrideService : EpicEnvironmentOverrideService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.hard_stop)

        epicEnvironmentOverrideService = EpicEnvironmentOverrideService()

        // Read once, so the screen does not change if the state changes while it is shown.
        val stored = ConfigService.currentVersionState
        if(stored == ApplicationVersionState.NotConnected) {
            findViewById<ImageView>(R.id.hardstop_google_playstore_button).visibility = View.GONE
            findViewById<TextView>(R.id.hard_stop_header).text = getString(R.string.invalid_connection_header)
            findViewById<TextView>(R.id.hard_stop_message).text = getString(R.string.invalid_connection_message)
        }
        else if(stored == ApplicationVersionState.RESTError) {
            // Events are logged only for RESTError and ServerBusy; NotConnected changes its text
            // without logging.
            LogHelper.event("Connection.NoConfigApi")

            findViewById<ImageView>(R.id.hardstop_google_playstore_button).visibility = View.GONE
            findViewById<TextView>(R.id.hard_stop_header).text = getString(R.string.services_down_header)
            findViewById<TextView>(R.id.hard_stop_message).text = getString(R.string.services_down_message)
        }
        else if(stored == ApplicationVersionState.ServerBusy) {
            LogHelper.event("Connection.ServerBusy")

            findViewById<ImageView>(R.id.hardstop_google_playstore_button).visibility = View.GONE
            findViewById<TextView>(R.id.hard_stop_header).text = getString(R.string.server_busy_header)
            findViewById<TextView>(R.id.hard_stop_message).text = getString(R.string.server_busy_message)
        }
        else {
            // Reached for Invalid, ShowWarning and any other state; a non-empty maintenance
            // message overrides them all, so the ShowWarning redirect is skipped during
            // maintenance.
            val maintenanceMessage = ConfigurationInfo.maintenanceMessage()
            if (maintenanceMessage.isNotEmpty()) {
                findViewById<ImageView>(R.id.hardstop_google_playstore_button).visibility = View.GONE
                findViewById<TextView>(R.id.hard_stop_header).text = ConfigurationInfo.maintenanceTitle()
                findViewById<TextView>(R.id.hard_stop_message).text = maintenanceMessage
            }
            else {
                // The store button is made visible only here; a state that is neither Invalid nor
                // ShowWarning keeps the layout's default header, message and button visibility.
                if (stored == ApplicationVersionState.Invalid) {
                    findViewById<ImageView>(R.id.hardstop_google_playstore_button).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.hard_stop_header).text = ConfigurationInfo.minimumVersionTitle()
                    findViewById<TextView>(R.id.hard_stop_message).text = ConfigurationInfo.minimumVersionMessage()
                }
                else if(stored == ApplicationVersionState.ShowWarning) {
                    // finish removes this screen from the back stack; onCreate still continues to
                    // the override check below.
                    val intent = Intent(this, WarningActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }

        // Needs both a saved server and a non-empty name; otherwise the reset frame keeps its
        // layout visibility.
        if(epicEnvironmentOverrideService.checkIfSavedWebServerExists()) {
            if(!epicEnvironmentOverrideService.getSavedWebServer().name.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.EnvironmentSwitcher_Reset_frame).visibility = View.VISIBLE
            }
        }
    }

    fun exitClicked(view: View) {
        // Ends the whole app by killing its own process rather than only finishing this activity.
        val pid = android.os.Process.myPid()
        android.os.Process.killProcess(pid)
        System.exit(0)
    }

    fun appStoreClicked(view: View) {
        LogHelper.event("Hardstop App Store Redirect")

        openToAppStore()
    }

    /**
     * Tries the Play Store app for the market URI, and opens the configured update URL in a
     * browser instead when the package name contains .main or .test, when no Play Store activity
     * matches, or when anything throws.
     */
    private fun openToAppStore() {
        val fallback  = ConfigurationInfo.updateUrl()
        try {
            val packageName = packageName
            // For example, com.zennorel.mobile.test contains .test, so it goes straight to the
            // fallback URL.
            if (packageName.contains(".main") || packageName.contains(".test")) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallback)))
                return
            }

            val googlePlaystorePackageId = "com.android.vending"
            var playstoreFound = false
            val marketUrl = Uri.parse("market://details?id=com.zennorel.mobile")


            val intent = Intent(Intent.ACTION_VIEW, marketUrl)

            // Lists every activity that can view the market URI; only the one from
            // com.android.vending is used, so other store apps are ignored.
            val playstoreResults = packageManager.queryIntentActivities(intent, 0)
            for (result in playstoreResults) {
                if (result.activityInfo.applicationInfo.packageName == googlePlaystorePackageId) {
                    val playstoreActivity = result.activityInfo
                    val name = ComponentName(
                        playstoreActivity.applicationInfo.packageName, playstoreActivity.name
                    )
                    // The explicit component below skips the app chooser, and these flags launch
                    // the store in its own task rather than on top of this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    intent.component = name

                    startActivity(intent)
                    playstoreFound = true
                    break
                }
            }

            //Determine if we opened the Playstore properly, if not fallback to browser
            if (!playstoreFound) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallback))
                startActivity(intent)
            }

        } catch (exception: Exception) {
            // Any exception, including startActivity finding no handler, is logged with its
            // message and stack trace before the browser fallback is started.
            val rollbarMessage = HashMap<String, String>()
            rollbarMessage["Error"] = "Google PlayStore not Installed, Redirecting to system browser"
            rollbarMessage["ErrorMessage"] = exception.message ?: "Unable to parse error message"
            rollbarMessage["ErrorStackTrace"] = Log.getStackTraceString(exception) ?: "Unable to parse stack trace"

            LogHelper.errorWithProperties(exception,
                rollbarMessage)

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallback))
            startActivity(intent)
        }
    }

    fun resetEnvironment(view: View) {
        // The saved override is cleared first so it is already gone when the Logout navigation
        // starts; this screen then closes.
        epicEnvironmentOverrideService.clearSavedWebServer()
        NavigationService.navigate(this, AppActions.Logout)

        finish()
    }
}
