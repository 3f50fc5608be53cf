/*
 * Receives geofence broadcasts. On an error it logs the error code and its message. Otherwise it
 * passes each triggering geofence's request id, with the event's transition type, to
 * GeofenceService.processGeofence.
 */
package com.zennorel.mobile.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.GeofencingEvent
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.services.GeofenceService

class PatientGeofenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The event is parsed before the action check, but it is used only inside that check.
        val event = GeofencingEvent.fromIntent(intent)

        // Broadcasts carrying any other action are ignored.
        if (intent?.action == GeofenceService.ACTION_GEOFENCE_EVENT) {
            if (event.hasError()) {
                // Report error.
                val errorString = GeofenceService.GeofenceErrorMessages.getErrorString(event.errorCode)
                val props = hashMapOf(
                        Pair("Error", errorString!!),
                        Pair("Error Code", event.errorCode.toString()))
                LogHelper.errorWithProperties(Exception("Geofence Error"), props)

            } else {
                val triggeringGeofences = event.triggeringGeofences
                // A null or empty triggering list leads to no processing.
                if (triggeringGeofences != null && triggeringGeofences.size > 0) {
                    // One event carries one transition, so every fence in it is processed with the
                    // same transition value.
                    for (fence in triggeringGeofences) {
                        val requestId = fence.requestId
                        GeofenceService.processGeofence(requestId, event.geofenceTransition)
                    }
                }
            }
        }
    }
}
