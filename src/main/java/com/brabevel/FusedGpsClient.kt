package com.brabevel

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Fused gps client implementation using the [FusedLocationProviderClient] class to
 * request the location updates.
 *
 * Inherit from [PTRAdvertiserImpl] to be able to subscribe to "custom" notifications.
 */
open class FusedGpsClient(private val context: Context) : PTRAdvertiserImpl<FusedGpsClient.LocationUpdateListener>(),
        GpsBroadcastReceiver.LocationsListener {

    /**
     * The fused client is created once per instance from the given context.
     */
    private val fusedClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     *
     * Creates & returns a pending intent that will be triggered when location updates
     * are received.
     *
     * @return a pending intent
     */
    private fun createPendingIntent(): PendingIntent {
        // requestUpdates and removeUpdates build identical intents with request code 0, so the
        // PendingIntent passed to removeLocationUpdates matches the one that was registered.
        val intent = Intent(context, GpsBroadcastReceiver::class.java)
        intent.action = "com.brabevel.core.receiver.GpsBroadcastReceiver.action.PROCESS_UPDATES"
        return PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0))
    }

    /**
     *
     * Request location updates based on the [params]. The method check for location services
     * & location permission before requesting location updates.
     *
     * @param params gps settings to be applied
     */
    @SuppressLint("MissingPermission")
    open fun requestUpdates(params: LocationRequestParams) {
        // Without location permission, the method returns before registering with the receiver.
        if (!PermissionChecker.hasLocationPermission(context)){
            Plog.e("Location permission is not persent. Won't start to listen to gps updates!")
            return
        }

        // The seconds are converted to milliseconds and truncated, so 2.5 becomes 2500 and 0.0005
        // becomes 0.
        val request = LocationRequest.create()
                .setPriority(params.gpsPriority.toSdkGpsPriority())
                .setInterval((1000F * params.updateIntervalInSeconds).toLong())
                .setFastestInterval((1000F * params.fastestUpdateIntervalInSeconds).toLong())

        // Registering with the receiver before requesting means broadcasts delivered to the
        // PendingIntent reach this client.
        GpsBroadcastReceiver.Companion.registerListener(this)

        fusedClient.requestLocationUpdates(
                request,
                createPendingIntent()
        )
    }

    /**
     *
     * Removes the pending intent from the [fusedClient].
     */
    open fun removeUpdates() {
        GpsBroadcastReceiver.Companion.unregisterListener(this)
        fusedClient.removeLocationUpdates(createPendingIntent())
    }

    override fun onLocationsReceived(listOfGpsLocations: List<Location>) {
        // A batch is passed on one location at a time, in list order, and an empty list notifies
        // no one.
        for (location in listOfGpsLocations) {
            AdvertiserUtils.notifyListeners(this) { listener -> listener.onLocationUpdate(location) }
        }
    }


    /**
     *
     * Maps the custom priority to sdk's priority
     */
    private fun Int.toSdkGpsPriority(): Int {
        // Several custom levels share one platform priority. Any value outside 1 to 7, including 0
        // or a negative number, maps to PRIORITY_NO_POWER.
        return when (this) {
            1, 2 -> LocationRequest.PRIORITY_HIGH_ACCURACY
            3, 4 -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            5, 6, 7 -> LocationRequest.PRIORITY_LOW_POWER
            else -> LocationRequest.PRIORITY_NO_POWER
        }
    }

    //params class
    data class LocationRequestParams(val gpsPriority: Int, val updateIntervalInSeconds: Float, val fastestUpdateIntervalInSeconds: Float)
    interface LocationUpdateListener {
        fun onLocationUpdate(location: Location)
    }
}
