/*
 * Checks what the open map shows: the points on each floor, the floor picker, the amenity filter,
 * search, the appointments passed in, and the position and geofence features driven by beacon
 * readings. Every test starts from openMap, so the SDK is running, location is granted and the
 * first pins are on screen. Results are read through the test kit's pins and map along with texts.
 * beacon calls put the user at a known point, and search order, the debug overlay and the geofence
 * notification all depend on that point.
 */
package org.zennorel.maps.ui.main

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.zennorel.TestArguments
import org.zennorel.beacon
import org.zennorel.data.WayfindingAppointment
import org.zennorel.map
import org.zennorel.maps.R
import org.zennorel.maps.UCHMapsActivity
import org.zennorel.openMap
import org.zennorel.pins
import org.zennorel.settle
import org.zennorel.pointr.ui.UCHPinView
import org.zennorel.pauseOpenActivities
import org.zennorel.waitUntil
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    @After
    fun pauseLeftOpen() = pauseOpenActivities()

    /**
     * Reads one TextView from each child of a RecyclerView; only rows attached as children are
     * read, so the whole list must be laid out.
     */
    private fun UCHMapsActivity.texts(list: Int, id: Int) =
        findViewById<RecyclerView>(list).children.map { it.findViewById<TextView>(id).text.toString() }.toList()

    @Test
    fun theMapOpensOnTheDefaultFloorWithItsPointsButNotTheConferenceRooms() {
        val activity = openMap()
        val expected = listOf("p-radiology__Radiology", "p-info__Information Desk", "p-lift-1__Elevator A")
        // Pins appear as the level draws, so the test waits for the expected set and then settles,
        // giving any late pin time to appear before the absence check.
        waitUntil { activity.pins().containsAll(expected) }
        settle()

        assertTrue(activity.pins().containsAll(expected))
        assertTrue("p-conference__Conference Room 1A" !in activity.pins())

        // The default floor is level index 1, shown as F1, and level 2's cardiology points are not
        // on it.
        assertEquals(1, activity.map.currentLevel!!.index)
        assertEquals("F1", activity.findViewById<TextView>(R.id.indicatorButton).text)
        assertTrue(activity.pins().none { it.startsWith("p-cardiology") })
    }

    @Test
    fun theFloorPickerChangesTheLevel() {
        val activity = openMap()

        // Up moves one level, from index 1 to 2.
        activity.findViewById<View>(R.id.upButton).performClick()
        waitUntil { "p-cardiology__Cardiology Clinic" in activity.pins() }

        assertEquals(2, activity.map.currentLevel!!.index)
        assertEquals("F2", activity.findViewById<TextView>(R.id.indicatorButton).text)
        assertTrue(activity.pins().none { it.startsWith("p-radiology") })
    }

    @Test
    fun theAmenityFilterKeepsOnlyThatKindOnTheMap() {
        val activity = openMap()
        // Waits until all six amenity rows are bound before reading their order.
        waitUntil { activity.texts(R.id.amenitiesPicker, R.id.title).size == 6 }
        assertEquals(listOf("Restroom", "Food/Café", "Security", "Information", "Pharmacy", "Vending"), activity.texts(R.id.amenitiesPicker, R.id.title))

        // Tapping the first amenity, Restroom, leaves only the restroom pin on this floor; tapping
        // it again clears the filter and the other pins come back.
        activity.findViewById<RecyclerView>(R.id.amenitiesPicker).getChildAt(0).performClick()
        waitUntil { activity.pins() == listOf("p-restroom-1__Restroom") }
        activity.findViewById<RecyclerView>(R.id.amenitiesPicker).getChildAt(0).performClick()
        waitUntil { activity.pins().size > 1 }
    }

    @Test
    fun searchListsThePointsFoundNearestFirstFromThreeLetters() {
        val activity = openMap()
        // The position from beacon 22 is what the search orders its results by.
        beacon(22)
        val search = activity.findViewById<EditText>(R.id.searchView)
        search.requestFocus()

        search.setText("restroom")
        waitUntil { activity.texts(R.id.searchSuggestionsView, R.id.subtitle).size == 3 }

        assertEquals(listOf("Main Hospital, floor LL", "Main Hospital, floor 2", "Main Hospital, floor 1"),
            activity.texts(R.id.searchSuggestionsView, R.id.subtitle))
        assertEquals(listOf("Staff only", "Public restroom", "Public restroom"), activity.texts(R.id.searchSuggestionsView, R.id.title))
        // Two letters are below the three-letter minimum, so the suggestions empty.
        search.setText("re")
        waitUntil { activity.texts(R.id.searchSuggestionsView, R.id.subtitle).isEmpty() }
    }

    @Test
    fun theAppointmentsAreListedAndTheFirstIsShownOnArrival() {
        // Builds a Date for today at the given hour and minute; seconds and milliseconds are kept
        // from the current time.
        val at = { hour: Int, minute: Int -> Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }.time }
        val appointments = arrayOf(
            WayfindingAppointment().apply { poi = "p-radiology"; departmentName = "Radiology"; time = at(12, 30) },
            WayfindingAppointment().apply { poi = "p-lab"; departmentName = "Lab Services"; time = at(14, 5) })
        // The appointments go in through the arguments; the first, at 12:30, is the one the sheet
        // shows on arrival.
        val activity = openMap(TestArguments(appointments = appointments))

        waitUntil { activity.findViewById<View>(R.id.bottomSheetView).visibility == View.VISIBLE }
        // The title is the point's own description, not the department name given in the
        // appointment.
        assertEquals("Imaging and X-ray", activity.findViewById<TextView>(R.id.bottomSheetTitle).text)
        assertEquals("Find your way to your appointment at 12:30 p.m.", activity.findViewById<TextView>(R.id.bottomSheetSubtitle).text)
        // A lambda, so every call searches the current marker views for the radiology pin.
        val radiology = { activity.map.mapCanvas.markerLayout.children.filterIsInstance<UCHPinView>().firstOrNull { it.poi.id == "p-radiology" } }
        // The appointment reaches the pin separately from the sheet, so the test waits for it on
        // its own.
        waitUntil { radiology()?.appointment != null }

        // Focusing the empty search lists the appointments with their times, in the order they
        // were given.
        activity.findViewById<EditText>(R.id.searchView).requestFocus()
        waitUntil { activity.texts(R.id.searchSuggestionsView, R.id.title).size == 2 }
        assertEquals(listOf("Radiology", "Lab Services"), activity.texts(R.id.searchSuggestionsView, R.id.title))
        assertEquals(listOf("12:30 p.m.", "2:05 p.m."), activity.texts(R.id.searchSuggestionsView, R.id.subtitle))
    }

    @Test
    fun theDebugOverlayShowsThePosition() {
        // logPositionInformation turns on the debug position text.
        val activity = openMap(logPositionInformation = true)

        beacon(12)
        val text = activity.findViewById<TextView>(R.id.debugPositionText)
        // Beacon 12 puts the user on level 1, which the overlay reports along with the position
        // type and map mode.
        waitUntil { text.text.contains("level: 1") }

        assertEquals(View.VISIBLE, text.visibility)
        assertTrue(text.text.toString(), text.text.contains("type: INDOOR") && text.text.contains("map mode: "))
    }

    @Test
    fun enteringAGeofenceNotifiesTheUser() {
        val activity = openMap()

        // Beacon 13 puts the user inside a geofence; the notification is read from the shadow of
        // the system NotificationManager.
        beacon(13)
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }

        // Looked up by the id the module posts it with.
        val notification = notifications.getNotification(876)
        assertEquals("org.zennorel.wayfinding", notification.channelId)
        assertNotNull(notification.smallIcon)
        assertEquals("Welcome to Brightvale", shadowOf(notification).contentTitle)
        assertEquals("Check in at the Information Desk.", shadowOf(notification).contentText)
    }
}
