/*
 * Bridges Android inputs to the native positioning handle. Beacon readings and GPS fixes are each
 * passed straight into a native call, with their timestamps. The object listens to the given GPS
 * tracker itself, so fixes from the tracker and fixes handed in from outside take the same path
 * through processLocation.
 */
package com.brabevel.core.positioning.internal

import android.content.Context
import android.location.Location
import com.brabevel.BeaconHandler
import com.brabevel.GpsTracker
import com.brabevel.LocationDataSupplier
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.management.AppStateManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.util.CppSharedPtr

/**
 * Feeds beacon readings and GPS fixes to the native positioning; it takes the GPS fixes of the
 * tracker, which it starts.
 */
class LocationDataSupplierImpl(
    private val nativeRef: CppSharedPtr,
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val configurationProvider: ConfigurationManager,
    private val appStateManager: AppStateManager,
    gpsTracker: GpsTracker,
    private val beaconHandler: BeaconHandler
) : LocationDataSupplier, GpsTracker.LocationListener {

    /**
     * The listener is added before start, so the supplier is already registered when the tracker
     * begins.
     */
    init {
        gpsTracker.addListener(this)
        gpsTracker.start()
    }

    /**
     * Major and minor are converted to Int for the native call; the other fields go through
     * unchanged.
     */
    override fun processBeaconData(beaconData: RawBeaconData) = processBeaconData0(
        nativeRef, beaconData.uuid, beaconData.major.toInt(), beaconData.minor.toInt(), beaconData.rssi, beaconData.timestamp
    )

    /**
     * Only latitude, longitude, accuracy and time reach native code. Altitude, speed and bearing
     * are not passed.
     */
    override fun processLocation(location: Location) =
        processLocation0(nativeRef, location.latitude, location.longitude, location.accuracy, location.time)

    override fun onLocationUpdate(location: Location) = processLocation(location)

    private external fun processBeaconData0(nativeRef: CppSharedPtr, uuid: String, major: Int, minor: Int, rssi: Int, timestamp: Long)

    private external fun processLocation0(nativeRef: CppSharedPtr, latitude: Double, longitude: Double, accuracy: Float, timestamp: Long)
}
