/*
 * Checks that beacon readings fed straight into the location supplier drive the geofence manager's
 * listener. The listener records facility enters and exits and geofence triggers as strings, two
 * readings are processed, and the whole recorded sequence is compared. The trigger-POI callbacks
 * are left empty, so they add nothing to the list. The list is a CopyOnWriteArrayList, so it stays
 * consistent if a callback arrives on another thread.
 */
package com.brabevel.core.management

import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Facility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GeofenceTest {
    @Test
    fun walkingInAtTheEntranceAndOutAgainReachesTheGeofenceListener() {
        val pointr = runningPointr()
        val events = CopyOnWriteArrayList<String>()
        pointr.geofenceManager.addListener(object : GeofenceManager.Listener {
            override fun onGeofenceManagerEnterFacility(facility: Facility) {
                events.add("enter ${facility.displayableTitle}")
            }

            override fun onGeofenceManagerExitFacility(facility: Facility) {
                events.add("exit ${facility.displayableTitle}")
            }

            // A trigger is recorded as its type, title and message, so two triggers with the same
            // text but different types stay distinguishable.
            override fun onGeofenceManagerGeofenceTriggered(event: GeofenceEvent) {
                events.add("${event.type} ${event.title}: ${event.message}")
            }

            override fun onGeofenceManagerEnterTriggerPoi(poi: Poi?) {}
            override fun onGeofenceManagerExitTriggerPoi(poi: Poi?) {}
        })
        val supplier = pointr.locationStreamHub.locationDataSupplierImpl

        // by the main entrance, then at the west end of the main corridor
        supplier.processBeaconData(RawBeaconData(1, 13, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))
        // The assertion follows this reading with no waitFor, so the test relies on every callback
        // having run before processBeaconData returns.
        supplier.processBeaconData(RawBeaconData(1, 11, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -60, emptyMap(), 0))

        // One facility enter, then two triggers with the same title and message and types 0 then
        // 1. No exit is expected, so the second beacon must still count as inside the facility.
        assertEquals(listOf(
            "enter Main Hospital",
            "0 Welcome to Brightvale: Check in at the Information Desk.",
            "1 Welcome to Brightvale: Check in at the Information Desk."
        ), events)
    }
}
