/*
 * Chooses the app's first screen. Unless the intent asks to skip the config refresh, it waits for
 * the first config entries, then routes to the hard stop screen on a blocking version state or
 * maintenance message, else to the main screen if logged in, else to login.
 */
package com.zennorel.mobile.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.zennorel.mobile.enums.ApplicationVersionState
import com.zennorel.mobile.extensions.inList
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicService

class SplashActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        if (intent.getBooleanExtra(Constants.ids.noConfigRefreshKey, false))
        {
            checkConfigForHardStop()
        }
        else
        {
            val configEntries = ConfigService.configEntriesLiveData
            // The observer removes itself on its first delivery, so routing runs only once;
            // LiveData delivers an already-set value immediately.
            configEntries.observe(this, Observer { retrieved: HashMap<String, String>? ->
                configEntries.removeObservers(this)
                checkConfigForHardStop()
            })
        }
    }

    private fun checkConfigForHardStop()
    {
        // Version states that lead to the hard stop screen
        val allowedStates = arrayOf(
            ApplicationVersionState.NotConnected,
            ApplicationVersionState.Invalid,
            ApplicationVersionState.ShowWarning,
            ApplicationVersionState.RESTError,
            ApplicationVersionState.ServerBusy
        )

        // A null version state also leads to the hard stop, since null != false is true.
        if (ConfigService.currentVersionState?.inList(*allowedStates) != false || ConfigurationInfo.maintenanceMessage().count() > 0)
        {
            startActivity(Intent(this, HardstopActivity::class.java))
        }
        else if (EpicService.isLoggedIn())
        {
            startActivity(Intent(this, MainActivity::class.java))
        }
        else
        {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        // Finished so back from the next screen doesn't return here.
        finish()
    }
}
