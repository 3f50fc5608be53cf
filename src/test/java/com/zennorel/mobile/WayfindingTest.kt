/*
 * Exercises the wayfinding entry. After a config load and a sign-in, findYourWay sets up
 * MainActivity, navigates with AppActions.Wayfinding and follows the result to
 * FindYourWayActivity. That activity's container fragment shows either the permissions onboarding
 * or the map. Tests go through the settings popup, grant location and Bluetooth through
 * Robolectric shadows, and then pause and resume the activity so it checks the permissions again.
 * Teardown pauses open activities, signs out and stops the session, in that order.
 */
package com.zennorel.mobile

import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.runningPointr
import com.zennorel.mobile.activities.FindYourWayActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.models.WayfindingArguments
import com.zennorel.mobile.services.NavigationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.zennorel.grantLocation
import org.zennorel.maps.R
import org.zennorel.maps.ui.main.UCHMapPermissionsFragment
import org.zennorel.maps.ui.main.UCHMapsFragment
import org.zennorel.pauseOpenActivities
import org.zennorel.settle
import org.zennorel.waitUntil

/** Jane Doe's "find your way" (the app's menu entry and tile): the SDK started, her appointments fetched, the map screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class WayfindingTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        // The SDK instance from Pointr.getPointr() can outlive a test, so any running one is
        // stopped first and each test starts without it.
        Pointr.getPointr()?.stop()
        session = AppSession()
        loadConfig(session)
        signIn("jdoe", "Sunny-Day-42")
    }

    @After
    fun stop() {
        // Open activities are paused before the sign-out and the session stop, so none of them is
        // still resumed while its session goes away.
        pauseOpenActivities()
        signOut()
        session.stop()
    }

    private fun findYourWay() = Robolectric.buildActivity(MainActivity::class.java).setup().get().let { main ->
        NavigationService.navigate(main, AppActions.Wayfinding)
        // Returns the activity's controller rather than the activity, so tests can pause and
        // resume it.
        AppSession.followed(FindYourWayActivity::class.java)
    }

    /**
     * The fragment in the container tells which screen is showing: the permissions onboarding or
     * the map.
     */
    private fun FindYourWayActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

    /** Continue, then the popup's way to the settings, from which the user comes back. */
    private fun askAndGoToSettings(activity: FindYourWayActivity) {
        activity.findViewById<Button>(R.id.permissionsContinue).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.go_to_settings_btn).performClick()
        // The popup's button is expected to start the system's app details settings screen, read
        // here as the next started intent.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun theEntryOpensTheOnboardingWithHerAppointmentsAndADenialKeepsIt() {
        val controller = findYourWay()
        val activity = controller.get()
        // The appointments reach the screen as the serialized "args" extra, in the order checked
        // below.
        val args = activity.intent.getSerializableExtra("args") as WayfindingArguments
        assertEquals(listOf("Radiology", "Cardiology Clinic"), args.appointments.map { it.departmentName })
        assertTrue(activity.screen() is UCHMapPermissionsFragment)

        askAndGoToSettings(activity)
        // Pausing and resuming stands for the user coming back from settings. With nothing
        // granted, the onboarding has to stay.
        controller.pause().resume()
        settle()

        assertTrue(activity.screen() is UCHMapPermissionsFragment)
    }

    @Test
    fun grantedTheMapOpensAndStaysLoadingWhileTheLicenceIsRefused() {
        val controller = findYourWay()
        val activity = controller.get()
        askAndGoToSettings(activity)
        // Location and Bluetooth are both set before the resume that follows, so the re-check
        // finds them in place.
        grantLocation()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        controller.pause().resume()
        waitUntil { activity.screen() is UCHMapsFragment }
        settle()

        // No running licence was set up in this test, so the SDK ends in FAILED_VALIDATION. The
        // progress view stays visible and the indicator text stays empty.
        assertEquals(Pointr.State.FAILED_VALIDATION, Pointr.getPointr()!!.state)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressView).visibility)
        assertEquals("", activity.findViewById<TextView>(R.id.indicatorButton).text.toString())
    }

    @Test
    fun behindTheLicenceTheMapShowsHerFirstAppointment() {
        // Here the SDK is running and location is granted before the screen opens, so the test
        // expects the bottom sheet without going through the onboarding.
        runningPointr()
        grantLocation()
        val activity = findYourWay().get()

        // The bottom sheet becomes visible only once the first appointment's location is ready, so
        // the title and subtitle are read after that.
        waitUntil { activity.findViewById<View>(R.id.bottomSheetView).visibility == View.VISIBLE }
        assertEquals("Imaging and X-ray", activity.findViewById<TextView>(R.id.bottomSheetTitle).text)
        assertEquals("Find your way to your appointment at 3:30 p.m.", activity.findViewById<TextView>(R.id.bottomSheetSubtitle).text)
    }
}
