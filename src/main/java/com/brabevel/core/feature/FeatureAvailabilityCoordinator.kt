/*
 * Tracks two device features, location services and location permission, as integer states. It
 * reads the live system state, remembers the last state it reported for each feature, and on each
 * change writes the new state to the key-value store and then tells its listeners. Checks run on
 * start and, while started, each time an activity resumes through LifecycleHelper.
 */
package com.brabevel.core.feature

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.brabevel.KeyValueStore
import com.brabevel.LifecycleHelper
import com.brabevel.PermissionChecker
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * The state of the device features positioning needs. Feature 1, location services: 3 on, 2 off.
 * Feature 3, location permission: 5 always, 6 while in use, 8 refused. While started, the states
 * are checked again each time the app comes to the front and the listeners hear of changes.
 */
class FeatureAvailabilityCoordinator(
    private val nativeRef: CppSharedPtr,
    private val context: Context,
    private val keyValueStore: KeyValueStore,
    private val lifecycleHelper: LifecycleHelper
) {
    private val listeners = PTRAdvertiserImpl<Listener>()
    /**
     * Empty until the first check, so the first check after construction reports both features.
     */
    private val lastStates = HashMap<Int, Int>()
    private var started = false

    init {
        // This is registered once and never removed; stop only silences it through the started
        // flag.
        lifecycleHelper.addListener { if (started) checkStates() }
    }

    /**
     * Each call reads live system state and keeps nothing, so callers can poll it at any time.
     */
    fun getFeatureState(feature: Int): Int = when (feature) {
        LOCATION_SERVICES -> {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either the GPS or the network provider being enabled gives 3.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 3 else 2
        }
        LOCATION_PERMISSION -> when {
            !PermissionChecker.hasLocationPermission(context) -> 8
            // Before Android 10 there is no separate background permission, so any granted
            // location permission gives 5; for example, coarse permission only on API 28 gives 5.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                PermissionChecker.isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> 5
            else -> 6
        }
        else -> 0
    }

    fun registerListener(listener: Listener) = listeners.addListener(listener)

    fun unregisterListener(listener: Listener) = listeners.removeListener(listener)

    @Synchronized
    fun start() {
        // A second start runs another check, and only changes since the last one are reported.
        started = true
        checkStates()
    }

    @Synchronized
    fun stop() {
        // The remembered states are kept, so a later start reports only what changed while
        // stopped.
        started = false
    }

    @Synchronized
    private fun checkStates() {
        // Location services are checked before permission, so listeners hear of them in that
        // order.
        for (feature in intArrayOf(LOCATION_SERVICES, LOCATION_PERMISSION)) {
            val state = getFeatureState(feature)
            // put returns the previous value, or null the first time, so only new or changed
            // states pass. For example, a permission that moves from 6 to 8 stores FEATURE_STATE_3
            // = 8 and then tells listeners (3, 8).
            if (lastStates.put(feature, state) != state) {
                // The store is written before listeners are told, so a listener that reads it sees
                // the new state.
                keyValueStore.putInt("FEATURE_STATE_$feature", state)
                listeners.advertise { it.onFeatureAvailabilityCoordinatorFeatureStateChanged(feature, state) }
            }
        }
    }

    interface Listener {
        fun onFeatureAvailabilityCoordinatorFeatureStateChanged(feature: Int, state: Int)
    }

    private companion object {
        const val LOCATION_SERVICES = 1
        const val LOCATION_PERMISSION = 3
    }
}
