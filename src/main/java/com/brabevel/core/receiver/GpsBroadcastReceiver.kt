/*
 * Turns a fused location intent into a list of Android locations and passes it to every registered
 * listener.
 */
package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import java.util.concurrent.CopyOnWriteArraySet

/** Receives the fused location updates and hands the fixes to the registered listeners. */
class GpsBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without a location result is ignored.
        val locations = LocationResult.extractResult(intent)?.locations ?: return
        listeners.forEach { it.onLocationsReceived(locations) }
    }

    interface LocationsListener {
        fun onLocationsReceived(listOfGpsLocations: List<Location>)
    }

    companion object {
        /**
         * Kept in the companion, so every receiver instance serves the same listeners. The
         * copy-on-write set allows registering and unregistering during delivery and ignores
         * duplicates; add returns false for one already present.
         */
        private val listeners = CopyOnWriteArraySet<LocationsListener>()

        fun registerListener(listener: LocationsListener) = listeners.add(listener)

        fun unregisterListener(listener: LocationsListener) = listeners.remove(listener)
    }
}
