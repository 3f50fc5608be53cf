/*
 * Exercises routes from start to end. The cases are starting and cancelling a route from a point's
 * sheet, turn-by-turn instructions with progress and the off-route warning, arrival and its
 * survey, and driving directions for points outside the venue. Each test opens the map, places the
 * user with beacon readings, presses the sheet's navigation button, and then follows
 * instructionsText, the dialogs and TestArguments.logged. The private helpers read that button,
 * the instruction text, whether the sheet shows a given title, and the logged event names in
 * order.
 */
package org.zennorel.maps.ui.main

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.zennorel.TestArguments
import org.zennorel.beacon
import org.zennorel.map
import org.zennorel.mapsFragment
import org.zennorel.maps.R
import org.zennorel.maps.UCHMapsActivity
import org.zennorel.maps.ui.components.FeedbackView
import org.zennorel.openMap
import org.zennorel.pins
import org.zennorel.settle
import org.zennorel.pauseOpenActivities
import org.zennorel.waitUntil
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @After
    fun pauseLeftOpen() = pauseOpenActivities()

    private val UCHMapsActivity.button get() = findViewById<Button>(R.id.navigation_btn)
    private val UCHMapsActivity.instructions get() = findViewById<TextView>(R.id.instructionsText).text.toString()
    private fun UCHMapsActivity.sheetShows(title: String) =
        findViewById<View>(R.id.bottomSheetView).visibility == View.VISIBLE && findViewById<TextView>(R.id.bottomSheetTitle).text == title
    /**
     * Event names only, in logging order; launchMaps cleared the list, so it holds only this
     * test's events.
     */
    private fun events() = TestArguments.logged.map { it.first }

    @Test
    fun aPointsSheetStartsTheRouteThereAndCancelStopsIt() {
        val activity = openMap()
        // Two readings of beacon 12 set the starting position on level 1 before the route starts.
        beacon(12); beacon(12)
        waitUntil { activity.pins().any { it.startsWith("p-radiology") } }

        // single throws unless exactly one radiology marker is on the map.
        activity.map.mapCanvas.markerLayout.children.filterIsInstance<PoiView>().single { it.contentDescription.startsWith("p-radiology") }.performClick()
        waitUntil { activity.sheetShows("Imaging and X-ray") }
        assertEquals("Main Hospital, floor 1", activity.findViewById<TextView>(R.id.bottomSheetSubtitle).text)
        assertEquals("Start", activity.button.text)

        activity.button.performClick()
        // Starting turns the button into Cancel, and the instructions fill once the route is
        // computed.
        waitUntil { activity.button.text == "Cancel" && activity.instructions.isNotEmpty() }
        assertNotNull(activity.map.currentPathSession)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.navigationProgress).visibility)
        // Only the start event has been logged at this point.
        assertEquals(listOf("Wayfinding.RouteStartedIndoorUCH"), events())
        // following the user on the floor shown does not load that floor again and again
        val floorsLoaded = AtomicInteger()
        activity.map.addListener(object : PTRMapFragmentListener {
            override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
                floorsLoaded.incrementAndGet()
            }
        })
        settle()
        assertEquals(0, floorsLoaded.get())

        activity.button.performClick()
        // Cancel clears the path session, hides the progress and shows the map-mode button again.
        waitUntil { activity.findViewById<View>(R.id.navigationProgress).visibility == View.GONE }
        assertNull(activity.map.currentPathSession)
        assertEquals("Start", activity.button.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mapModeButton).visibility)
    }

    @Test
    fun turnByTurnGuidesWithProgressWarnsOffTheRouteAndEndsOnArrival() {
        // The poi in the arguments makes the map open cardiology's sheet once the position is
        // known.
        val activity = openMap(TestArguments(poi = "p-cardiology"))
        beacon(11); beacon(11)
        waitUntil { activity.sheetShows("Heart and vascular care") }

        activity.button.performClick()
        waitUntil { activity.instructions == "Go straight" }
        val landmarks = activity.findViewById<ConstraintLayout>(R.id.landmarksContainer)
        // One landmark image is shown for the first step.
        waitUntil { landmarks.childCount == 1 }
        assertTrue(landmarks.getChildAt(0) is ImageView)
        val progress = activity.findViewById<SeekBar>(R.id.navigationProgressBar)

        // past the corridor to the lift: turn around, and the bar shows the part walked
        beacon(12)
        waitUntil { activity.instructions == "Turn around" }
        // Waits for the bar to show the part walked, between 80 and 90 inclusive.
        waitUntil { progress.progress in 80..90 }
        // further away still
        beacon(13)
        // The off-route alert is an AppCompat dialog, so its title sits under androidx.appcompat's
        // alertTitle id; the safe calls cover the moment before any dialog exists.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Off route" }
        // Dismissed so the later wait sees the survey dialog rather than this alert.
        ShadowDialog.getLatestDialog().dismiss()

        // at the clinic, on level 2
        beacon(22)
        // Arrival ends the path session, resets the button, logs RouteComplete and shows the
        // FeedbackView survey.
        waitUntil { ShadowDialog.getLatestDialog() is FeedbackView }
        assertNull(activity.map.currentPathSession)
        assertEquals("Start", activity.button.text)
        assertEquals(listOf("Wayfinding.RouteStartedIndoorUCH", "Wayfinding.RouteComplete"), events())
        // routeTime is a property of the last event, the completion.
        assertTrue(TestArguments.logged.last().second.containsKey("routeTime"))
    }

    @Test
    fun walkingBackTowardTheDestinationAfterTurnAroundIsNotOffRoute() {
        val activity = openMap(TestArguments(poi = "p-cardiology"))
        beacon(11); beacon(11)
        waitUntil { activity.sheetShows("Heart and vascular care") }
        activity.button.performClick()
        waitUntil { activity.instructions == "Go straight" }
        beacon(12)
        waitUntil { activity.instructions == "Turn around" }

        // out of the lift on level 2, far closer to the clinic
        beacon(21)
        // Beacon 21 moves the instruction on from Turn around, and no dialog has been shown in
        // this test, so there was no off-route alert.
        waitUntil { activity.instructions != "Turn around" }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSurveyAfterArrivalLogsTheRatingAndComment() {
        val activity = openMap(TestArguments(poi = "p-cardiology"))
        // The route starts at beacon 22, already at the clinic, so pressing Start arrives at once
        // and brings up the survey.
        beacon(22); beacon(22)
        waitUntil { activity.sheetShows("Heart and vascular care") }
        activity.button.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is FeedbackView }
        val survey = ShadowDialog.getLatestDialog()

        // Picking a star turns the action text into Submit; pressing it closes the survey and logs
        // the rating as a string along with the comment.
        survey.findViewById<View>(R.id.star4).performClick()
        assertEquals("Submit", survey.findViewById<TextView>(R.id.select_text).text)
        survey.findViewById<EditText>(R.id.feedbackText).setText("Clear signs")
        survey.findViewById<View>(R.id.select_text).performClick()

        assertFalse(survey.isShowing)
        val (event, properties) = TestArguments.logged.last()
        assertEquals("Wayfinding.Survey", event)
        assertEquals("4", properties["rating"])
        assertEquals("Clear signs", properties["feedback"])
    }

    @Test
    fun theOutdoorMapAndDrivingDirectionsNeedGoogleMaps() {
        val activity = openMap()
        // Looked up on demand through the maps fragment's child manager; !! fails if that fragment
        // is not there.
        val googleMaps = { activity.mapsFragment.childFragmentManager.findFragmentById(R.id.googleMaps)!! }
        // The outside point comes from the SDK's own search, so the expected coordinates match the
        // data the module uses.
        val prospect = Pointr.getPointr()!!.poiManager.searchPois(Pointr.getPointr()!!.venueFacilityManager.getVenue(2)!!, "prospect")!!.poiList.single()
        // Switching the view mode hides the floor picker; without Google Maps installed, a toast
        // says the outdoor view is unavailable and that map stays hidden.
        activity.findViewById<View>(R.id.mapViewModeButton).performClick()
        waitUntil { activity.findViewById<View>(R.id.floorPickerView).visibility == View.GONE }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You cannot view locations outside of Brightvale Campus"))
        assertTrue(googleMaps().isHidden)

        val search = activity.findViewById<EditText>(R.id.searchView)
        search.requestFocus()
        search.setText("prospect")
        waitUntil { activity.findViewById<RecyclerView>(R.id.searchSuggestionsView).childCount == 1 }
        activity.findViewById<RecyclerView>(R.id.searchSuggestionsView).getChildAt(0).performClick()
        waitUntil { activity.sheetShows("Outpatient clinic north of campus") }
        activity.button.performClick()
        // Without Google Maps, starting the route only shows a toast and launches nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Navigation outside of Brightvale Venue cannot be started"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Installing an enabled package under the Google Maps name makes the next press start a
        // navigation intent to the point's coordinates.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps"; enabled = true }
        })
        activity.button.performClick()
        val directions = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        assertEquals("google.navigation:q=${prospect.latitude},${prospect.longitude}", directions.dataString)
        assertEquals("Wayfinding.RouteStartedDrivingUnmapped", TestArguments.logged.last().first)

        // a point of the hospital, from outside it: the valet notice first, then directions to its garage
        val entranceMarker = { activity.map.mapCanvas.markerLayout.children.filterIsInstance<PoiView>().singleOrNull { it.contentDescription.startsWith("p-entrance") } }
        waitUntil { entranceMarker() != null }
        entranceMarker()!!.performClick()
        waitUntil { activity.sheetShows("Main doors, with valet parking") }
        activity.button.performClick()
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        waitUntil { notice.isShowing }
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !notice.isShowing }
        val garage = Pointr.getPointr()!!.poiManager.searchPois(Pointr.getPointr()!!.venueFacilityManager.getVenue(1)!!, "Parking Garage")!!.poiList.single()
        assertEquals("google.navigation:q=${garage.latitude},${garage.longitude}", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("Wayfinding.RouteStartedDrivingUCH", TestArguments.logged.last().first)

        // With Google Maps now installed, switching the mode shows its fragment.
        activity.findViewById<View>(R.id.mapViewModeButton).performClick()
        waitUntil { !googleMaps().isHidden }
    }
}
