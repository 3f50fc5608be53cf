/*
 * Covers the activity's onboarding, that is, which fragment fills the container depending on
 * location permission, Bluetooth and the SDK's licence state. Each test builds the activity
 * through launch with default TestArguments. It keeps the ActivityController so it can pause and
 * resume the activity, as returning from settings would. It then checks the container's fragment,
 * the dialogs and the intents started. pauseOpenActivities runs after every test.
 */
package org.zennorel.maps

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.runningPointr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.zennorel.TestArguments
import org.zennorel.grantLocation
import org.zennorel.settle
import org.zennorel.maps.ui.main.UCHMapPermissionsFragment
import org.zennorel.maps.ui.main.UCHMapsFragment
import org.zennorel.pointr.PointrManager
import org.zennorel.pauseOpenActivities
import org.zennorel.waitUntil

@RunWith(RobolectricTestRunner::class)
class UCHMapsActivityTest {
    @After
    fun pauseLeftOpen() = pauseOpenActivities()

    /**
     * Returns the controller rather than the activity, so tests can drive pause and resume; setup
     * brings the activity to the resumed state.
     */
    private fun launch() = Robolectric.buildActivity(UCHMapsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), UCHMapsActivity::class.java).putExtra("args", TestArguments())).setup()

    @Test
    fun withoutLocationTheOnboardingAsksThenTurnsOnBluetoothAndOpensTheMap() {
        runningPointr()
        val controller = launch()
        val activity = controller.get()
        // Without location granted, the permissions fragment fills the container instead of the
        // map.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is UCHMapPermissionsFragment)

        activity.findViewById<Button>(R.id.permissionsContinue).performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Location needed", popup.findViewById<TextView>(R.id.permission_popup_title).text)
        popup.findViewById<Button>(R.id.go_to_settings_btn).performClick()
        // The popup sends the user to the app's details page in settings rather than asking for
        // the permission in place.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // granted in the settings, then back in the app, with Bluetooth off
        grantLocation()
        // Bluetooth is turned off before resuming, so once location is granted the onboarding
        // moves on to its Bluetooth step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // Pausing and resuming acts as coming back from settings, which makes the activity look at
        // the permissions again.
        controller.pause().resume()
        waitUntil { activity.findViewById<TextView>(R.id.subtitle).text == activity.getString(R.string.bluetooth_permission_subtitle) }
        activity.findViewById<Button>(R.id.permissionsContinue).performClick()
        val enable = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        // Answering the enable request with RESULT_OK lets the onboarding finish and swap in the
        // map fragment.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null)

        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is UCHMapsFragment }
    }

    @Test
    fun deniedLocationKeepsTheOnboardingAndRemembersItAsked() {
        runningPointr()
        val controller = launch()
        val activity = controller.get()
        activity.findViewById<Button>(R.id.permissionsContinue).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.go_to_settings_btn).performClick()

        // back from the settings without granting it
        controller.pause().resume()
        // Back without the grant, the popup closes, the onboarding stays, and the preference
        // records that location was asked for.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is UCHMapPermissionsFragment)
        val preferences = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        assertTrue(preferences.getBoolean("was_requested_before", false))
        // With was_requested_before set, Continue brings the popup up again.
        activity.findViewById<Button>(R.id.permissionsContinue).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun whenTheSdkRefusesTheLicenceTheMapStaysLoadingWithoutFloors() {
        // Stops any running SDK so that initializeAndStart starts a new one; with the PROD
        // environment here it ends in FAILED_VALIDATION.
        Pointr.getPointr()?.stop()
        PointrManager.initializeAndStart(RuntimeEnvironment.getApplication(), PointrManager.Environment.PROD)
        assertEquals(Pointr.State.FAILED_VALIDATION, Pointr.getPointr()!!.state)
        grantLocation()

        val activity = launch().get()
        // The map never gets a floor, so there is nothing to wait for; settle just lets time pass
        // before checking that it stayed loading.
        settle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is UCHMapsFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressView).visibility)
        // With no level loaded, the floor indicator stays empty.
        assertEquals("", activity.findViewById<TextView>(R.id.indicatorButton).text.toString())
    }
}
