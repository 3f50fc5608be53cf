/*
 * Fetches the app's key/value configuration from a remote endpoint, caches it for a configurable
 * number of minutes, publishes it through LiveData and derives the app's version state from it. A
 * saved environment override can replace the default config URL before the request is sent.
 * Successful responses replace configEntries, which in turn drives the currentVersionState getter.
 * An empty response, an error response or a failed request clears the entries, records an error
 * state and restarts the splash screen in a fresh task.
 */
package com.zennorel.mobile.services

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.activities.SplashActivity
import com.zennorel.mobile.enums.ApplicationVersionState
import com.zennorel.mobile.enums.EpicEnvironmentOverrideOptions
import com.zennorel.mobile.extensions.enqueue
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.RetryCallback
import com.zennorel.mobile.helpers.VersionHelper
import com.zennorel.mobile.models.Constants
import retrofit2.Call
import retrofit2.Response

object ConfigService {
    /**
     * Backing value for currentVersionState; the fetch callbacks write it directly when recording
     * an error so that storedVersionState is left as it was.
     */
    private var _currentVersionState: ApplicationVersionState? = null
    private var lastRefreshTimestamp: Long = 0
    private var storedVersionState: ApplicationVersionState? = ApplicationVersionState.Invalid

    var currentVersionState: ApplicationVersionState?
        get() {
            // RESTError and NotConnected are sticky: they are returned as they are, even when
            // entries exist, until something resets the backing value.
            if (_currentVersionState != null &&
                (_currentVersionState == ApplicationVersionState.RESTError || _currentVersionState == ApplicationVersionState.NotConnected)) {
                return _currentVersionState
            }
            // Recomputed on every read while entries exist. The minimum check runs first, so a
            // version failing both checks reads as Invalid, not ShowWarning.
            if (configEntries.isNotEmpty()) {
                _currentVersionState = when {
                    VersionHelper.minimumVersionCompare(ConfigurationInfo.minimumSupportedVersion()) -> ApplicationVersionState.Invalid
                    VersionHelper.warningVersionCompare(ConfigurationInfo.warningSupportedVersion()) -> ApplicationVersionState.ShowWarning
                    else -> ApplicationVersionState.Valid
                }
            }
            // With no entries and no recorded state, a null backing value reads as NotConnected.
            return _currentVersionState ?: ApplicationVersionState.NotConnected
        }
        set(value) {
            _currentVersionState = value
            storedVersionState = value
        }
    var configEntriesLiveData = MutableLiveData<HashMap<String, String>>()
    var configEntries = HashMap<String, String>()

    fun fetchConfigEntries(forceRefresh: Boolean = false) {
        // Minutes to milliseconds, e.g. a 15-minute setting gives 900000 ms.
        val timeout = ConfigurationInfo.configCacheTimeoutMinutes() * 60000

        // A cache hit needs non-empty entries, an unexpired window and no forced refresh, and it
        // republishes the cached map without a request.
        if (configEntries.isNotEmpty() && lastRefreshTimestamp + timeout >= System.currentTimeMillis() && !forceRefresh) {
            configEntriesLiveData.value = configEntries
        } else {
            // Stamped before the request is sent. Failure paths clear the entries, so the next
            // call fetches again whatever the timestamp says.
            lastRefreshTimestamp = System.currentTimeMillis()

            var configUrl = Constants.urls.configApiBaseUrl + "config"

            val envService = EpicEnvironmentOverrideService()
            // When several options carry the custom-URL key, the last one wins because the loop
            // keeps overwriting configUrl.
            if (envService.checkIfSavedWebServerExists()) {
                val savedWebServer = envService.getSavedWebServer()
                if (!savedWebServer.name.isNullOrEmpty()) {
                    savedWebServer.ArrayOfOptions?.options?.forEach { option ->
                        if (option.key == EpicEnvironmentOverrideOptions.CustomConfigurationUrl.value) {
                            configUrl = option.value
                        }
                    }
                }
            }

            // If no API instance is available, nothing is sent and no callback runs, so the
            // LiveData and the state stay unchanged.
            val getConfigCall = APIService.getInstance()?.getConfig(configUrl)
            getConfigCall?.enqueue(object : RetryCallback<List<HashMap<String, String>>>(2) {
                override fun onFailure(call: Call<List<HashMap<String, String>>>, t: Throwable) {
                    LogHelper.error(t)

                    // With a connection the failure is a RESTError. Without one the state is set
                    // to null, which the getter then reports as NotConnected because the entries
                    // are now empty.
                    UtilityService.hasInternetConnection().subscribe { hasInternetConnection ->
                        configEntries = HashMap()
                        _currentVersionState = if (hasInternetConnection) ApplicationVersionState.RESTError else null
                        bailToHardStop()
                    }
                }

                override fun onResponse(call: Call<List<HashMap<String, String>>>, response: Response<List<HashMap<String, String>>>) {
                    if ((response.body()?.size ?: 0) > 0) {
                        val configDictionary = HashMap<String, String>()
                        response.body()!!.iterator().forEach { configEntry ->
                            if (configEntry.containsKey("Key") && configEntry.containsKey("Value")) {
                                val key = configEntry["Key"]!!
                                val value = configEntry["Value"]!!
                                configDictionary[key] = value
                            }
                        }
                        // Captured before replacing the entries, so a hard stop only happens on a
                        // refresh, never on the first successful load.
                        val currentConfigEntriesAreNotNull = configEntries.isNotEmpty()
                        configEntries = configDictionary
                        configEntriesLiveData.value = configEntries
                        if (!ConfigurationInfo.displayGeofences()) {
                            GeofenceService.unregisterGeofences(ZennoRelApplication.instance.applicationContext)
                        }
                        // Goes through the setter to clear any sticky error, so the reads below
                        // recompute the state from the new entries.
                        currentVersionState = null
                        if (currentConfigEntriesAreNotNull && (
                                        currentVersionState == ApplicationVersionState.Invalid || currentVersionState == ApplicationVersionState.NotConnected || ConfigurationInfo.maintenanceMessage().isNotEmpty())) {
                            bailToHardStop()
                        }
                    } else {
                        configEntries = HashMap()
                        // Only the too-many-requests status constant maps to ServerBusy; every
                        // other empty or unsuccessful response becomes RESTError.
                        _currentVersionState = if (response.code() == Constants.codes.httpTooManyRequestsStatusCode) ApplicationVersionState.ServerBusy else ApplicationVersionState.RESTError
                        bailToHardStop()
                    }
                }
            })
        }
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. Adding
     * CLEAR_TASK drops the existing back stack, and the extra tells the splash screen not to fetch
     * config again.
     */
    private fun bailToHardStop() {
        val intent = Intent(ZennoRelApplication.instance.applicationContext, SplashActivity::class.java)
        intent.putExtra(Constants.ids.noConfigRefreshKey, true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ZennoRelApplication.instance.startActivity(intent)
    }
}
