/*
 * Decides whether and how the fused client should deliver locations, and passes each delivered
 * location on to this tracker's own listeners. start subscribes to the app state, configuration
 * and feature coordinators, then reads the config and the permissions; each callback from them
 * recomputes the permission flag, the cached config fields, or both, and restarts the request when
 * needed. Every restart goes through startGpsUpdates, which first removes the current request and
 * listener, so new settings replace the old ones. stop undoes start, and repeated calls to either
 * are ignored through the started flag.
 */
package com.brabevel

import android.location.Location
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Gps tracker that handles feature state, application state & configuration
 * related changes.
 */
class GpsTracker(private val configurationManager: ConfigurationManager,
                 private val appStateManager: AppStateManager,
                 private val gpsLocationProviderClient: FusedGpsClient,
                 private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator) :
        PTRAdvertiserImpl<GpsTracker.LocationListener>(),
        FeatureAvailabilityCoordinator.Listener,
        AppStateManager.Listener,
        ConfigurationManager.Listener,
        FusedGpsClient.LocationUpdateListener {

    /**
     * Last application state reported by the app state manager: 0 makes updateConfig mark the
     * config invalid, 3 selects the background settings, any other value selects the foreground
     * settings, and 2 lets checkPermissions accept an intermediate permission state.
     */
    private var appState = 0
    /**
     * Result of the latest checkPermissions call; startGpsUpdates requests nothing while it is
     * false.
     */
    private val permissionGranted = AtomicBoolean(false)
    /**
     * Guards start and stop with compareAndSet, so concurrent or repeated calls register and
     * unregister listeners only once.
     */
    private val started = AtomicBoolean(false)

    /**
     * Recomputed on every updateConfig call; false when appState is 0 or either interval is
     * negative, which makes startGpsUpdates return without requesting.
     */
    private var isConfigValid = false
    private var isGpsTrackingEnabled = false
    /**
     * Cached values from the last updateConfig; they start at zero or false, so the first call
     * that reads a nonzero setting reports a change.
     */
    private var gpsUpdateIntervalInSeconds = 0f
    private var gpsFastestUpdateIntervalInSeconds = 0f
    private var gpsAccuracyMode = 0

    /**
     *
     * Starts listening to app state, configuration & feature changes and starts
     * gps tracking if the permissions allow it.
     */
    fun start() {
        // compareAndSet turns false into true atomically, so only the first of several start calls
        // goes on to register listeners.
        if (!started.compareAndSet(false, true)) {
            Plog.v("${GpsTracker::class.java} is started. Won't start again")
            return
        }

        appStateManager.addListener(this)
        // The state is read after the listener is added, so a change that happens between the two
        // calls is still delivered through the callback.
        appState = appStateManager.appState

        configurationManager.addListener(this)

        featureAvailabilityCoordinator.registerListener(this)

        // Must run after appState is set, because updateConfig chooses foreground or background
        // values from it and treats 0 as invalid.
        updateConfig()

        permissionGranted.set(checkPermissions())
        if (permissionGranted.get()) {
            Plog.v("Location permission is granted. Configuring the ${GpsTracker::class.java}")
            startGpsUpdates()
        } else {
            Plog.v("Location permission is not granted yet, will configure ${GpsTracker::class.java} once permission is granted")
        }
    }

    /**
     *
     * Checks permission needed for gps tracking
     *
     * @return permission granted true or false
     */
    private fun checkPermissions(): Boolean {
        // Feature 1 must report state 3; for any other state the permission check is skipped and
        // the result is false.
        val locationServicesState = featureAvailabilityCoordinator.getFeatureState(1)
        if (locationServicesState != 3) {
            Plog.w("Location services is disabled. Gps Tracking will restart when the location services enabled.")
            return false
        }

        // For feature 3, state 5 grants and state 8 refuses regardless of app state; any other
        // state falls through to the app state test below.
        val locationPermissionState = featureAvailabilityCoordinator.getFeatureState(3)
        if (locationPermissionState == 5) {
            Plog.v("Location permission is granted. Gps tracking will work properly")
            return true
        } else if (locationPermissionState == 8) {
            Plog.w("Location permission is not granted. Gps Tracking will restart when the location permission granted")
            return false
        }

        // An intermediate feature 3 state is accepted only while appState is 2; for example,
        // appState 3 with feature 3 in state 6 returns false.
        if (appState == 2) {
            Plog.i("Background location permission is not granted but gps tracking will work as long as the app in foreground")
            return true
        }

        Plog.w("Background location permission is not granted and app is in background. Gps Tracking will work when background location permission granted")
        return false
    }

    /**
     *
     * Stops gps tracking and removes the listeners added in [start].
     */
    fun stop() {
        // Only a started tracker proceeds, so a second stop does not try to remove the listeners
        // again.
        if (!started.compareAndSet(true, false)) {
            Plog.v("${GpsTracker::class.java} is already stopped. Won't stop again")
            return
        }

        stopGpsUpdates()
        configurationManager.removeListener(this)
        appStateManager.removeListener(this)

        featureAvailabilityCoordinator.unregisterListener(this)
    }

    override fun onAppStateManagerChangeState(applicationState: Int, performanceMode: Int) {
        this.appState = applicationState
        // getAndSet stores the new result and returns the previous one, and get then reads the new
        // one, so permissionChanged is true only when the flag flipped. Example: going from
        // appState 2 to 3 with an intermediate feature 3 state turns true into false, and
        // startGpsUpdates then only removes the request.
        val permissionChanged = permissionGranted.getAndSet(checkPermissions()) != permissionGranted.get()
        // Updates restart only when updateConfig reports a change or the permission flag flips.
        // Otherwise the current request is kept.
        if (updateConfig() || permissionChanged) {
            startGpsUpdates()
        }
    }

    override fun onConfigurationUpdate() {
        // The permission is rechecked here too, but only a config change restarts updates; a
        // permission flip alone takes effect at the next callback that restarts.
        permissionGranted.set(checkPermissions())
        if (updateConfig()) {
            startGpsUpdates()
        }
    }

    override fun onFeatureAvailabilityCoordinatorFeatureStateChanged(feature: Int, state: Int) {
        // Any feature state change restarts without comparing the config, because the permission
        // result may have moved in either direction; when it is now false, startGpsUpdates only
        // stops.
        permissionGranted.set(checkPermissions())
        startGpsUpdates()
    }

    override fun onLocationUpdate(location: Location) {
        // Passes each location from the fused client on to this tracker's listeners, one call per
        // location.
        AdvertiserUtils.notifyListeners(this) { listener -> listener.onLocationUpdate(location) }
    }

    /**
     *
     * Request location updates based on the [updateConfig] params
     */
    private fun startGpsUpdates() {
        // The previous request and listener are always removed first, so every early return below
        // leaves tracking off rather than running with old settings.
        stopGpsUpdates()

        if (!permissionGranted.get()) {
            Plog.v("Won't start listening to gps updated due to missing service and/or permissions")
            return
        }

        if (!isGpsTrackingEnabled) {
            Plog.v("GpsTracking is not enabled. Won't start gps tracking")
            return
        }

        if (!isConfigValid) {
            Plog.e("Config for gps tracking is not valid. Can't start gps tracking")
            return
        }

        // The listener is added before the request is made, so locations delivered right after the
        // request reach this tracker.
        gpsLocationProviderClient.addListener(this)
        gpsLocationProviderClient.requestUpdates(createRequestParams())
    }

    /**
     *
     * Creates gps config params object to be used by the fusedGpsClient
     */
    private fun createRequestParams(): FusedGpsClient.LocationRequestParams {
        // Passes the cached fields unchanged; FusedGpsClient converts the seconds to milliseconds
        // and the accuracy mode to an SDK priority.
        return FusedGpsClient.LocationRequestParams(
                gpsPriority = gpsAccuracyMode,
                updateIntervalInSeconds = gpsUpdateIntervalInSeconds,
                fastestUpdateIntervalInSeconds = gpsFastestUpdateIntervalInSeconds)
    }

    /**
     *
     * Checks the [ConfigurationManager.getGlobalConfiguration] & updates the [isConfigValid],
     * [isGpsTrackingEnabled], [gpsUpdateIntervalInSeconds],
     * [gpsFastestUpdateIntervalInSeconds] & [gpsAccuracyMode] according to the current AppState.
     *
     * @return true if anything change because of the config update incl. if gps tracking enabled changes
     */
    @Synchronized
    private fun updateConfig(): Boolean {
        // The return value reports whether any of the four cached values changed, while validity
        // is reset to true and recomputed on every call.
        var globalConfigurationChanged = false
        isConfigValid = true

        // With appState 0 nothing is read or cached, and the call itself reports no change.
        if (appState == 0) {
            isConfigValid = false
            Plog.w("App state is unknown. Returning false to indicate the config is not updated")
            return globalConfigurationChanged
        }

        val positionManagerConfiguration = configurationManager.getGlobalConfiguration().positionManagerConfiguration

        val gpsTrackingEnabled: Boolean
        val gpsUpdateInterval: Float
        val gpsFastestUpdateInterval: Float
        val gpsAccuracyMode: Int
        // Example: moving from a foreground interval of 5 to a background interval of 30 replaces
        // gpsUpdateIntervalInSeconds, and the call returns true.
        if (appState == 3) {
            gpsTrackingEnabled = positionManagerConfiguration.isGpsTrackingEnabledInBackground
            gpsUpdateInterval = positionManagerConfiguration.gpsUpdateIntervalInSecondsInBackground
            gpsFastestUpdateInterval = positionManagerConfiguration.gpsFastestUpdateIntervalInSecondsInBackground
            gpsAccuracyMode = positionManagerConfiguration.gpsAccuracyModeInBackground
        } else {
            gpsTrackingEnabled = positionManagerConfiguration.isGpsTrackingEnabledInForeground
            gpsUpdateInterval = positionManagerConfiguration.gpsUpdateIntervalInSecondsInForeground
            gpsFastestUpdateInterval = positionManagerConfiguration.gpsFastestUpdateIntervalInSecondsInForeground
            gpsAccuracyMode = positionManagerConfiguration.gpsAccuracyModeInForeground
        }

        // Each field is compared and replaced on its own, so the result is true if at least one of
        // them differs.
        if (gpsTrackingEnabled != isGpsTrackingEnabled) {
            isGpsTrackingEnabled = gpsTrackingEnabled
            globalConfigurationChanged = true
        }

        if (gpsUpdateInterval != gpsUpdateIntervalInSeconds) {
            gpsUpdateIntervalInSeconds = gpsUpdateInterval
            globalConfigurationChanged = true
        }

        if (gpsFastestUpdateInterval != gpsFastestUpdateIntervalInSeconds) {
            gpsFastestUpdateIntervalInSeconds = gpsFastestUpdateInterval
            globalConfigurationChanged = true
        }

        if (gpsAccuracyMode != this.gpsAccuracyMode) {
            this.gpsAccuracyMode = gpsAccuracyMode
            globalConfigurationChanged = true
        }

        //config validation
        if (gpsUpdateIntervalInSeconds == 0F)
            Plog.w("Setting updateIntervalInSeconds to zero is not advised. Please consider to update it to a value greater then zero")

        // A zero interval only logs a warning, while a negative one clears isConfigValid so
        // startGpsUpdates refuses to request; the values are still cached and reported as changed.
        if (gpsUpdateIntervalInSeconds < 0F) {
            Plog.e("updateIntervalInSeconds must be greater then zero")
            isConfigValid = false
        }

        if (gpsFastestUpdateIntervalInSeconds == 0F)
            Plog.w("Setting fastestUpdateIntervalInSeconds to zero is not advised. Please consider to update it to a value greater then zero")

        if (gpsFastestUpdateIntervalInSeconds < 0F) {
            Plog.e("updateIntervalInSeconds must be greater then zero")
            isConfigValid = false
        }

        // A fastest interval that is not below the regular one only warns and keeps the config
        // valid; for example, 10 and 10 logs here but is still requested.
        if (gpsFastestUpdateIntervalInSeconds >= gpsUpdateIntervalInSeconds)
            Plog.w("Setting fastestUpdateIntervalInSeconds to a value greater then updateIntervalInSeconds is not advised. Please update it to match updateIntervalInSeconds > fastestUpdateIntervalInSeconds")

        return globalConfigurationChanged
    }

    /**
     *
     * Removes the listener from the [gpsLocationProviderClient] & stops updates
     */
    private fun stopGpsUpdates() {
        gpsLocationProviderClient.removeListener(this)
        gpsLocationProviderClient.removeUpdates()
    }

    /**
     * Receives each location that the tracker passes on from the fused client.
     */
    interface LocationListener {
        fun onLocationUpdate(location: Location)
    }
}
