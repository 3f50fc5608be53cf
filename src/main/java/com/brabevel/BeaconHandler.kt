package com.brabevel

import android.content.Context
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.management.AppStateManager

/** Takes the beacon readings of the geofence scanner; this app starts no beacon scan. */
class BeaconHandler(
    private val context: Context,
    private val geofenceScanner: GeofenceScanner,
    private val appStateManager: AppStateManager,
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator
)
