/*
 * Drives the app's launch under Robolectric and checks where it routes. Each test builds an
 * AppSession whose app server serves the given config entries, sets up SplashActivity, and then
 * follows the activities it starts with AppSession.follow. An empty config ends on the login
 * screen. A maintenance message or a minimum version stops the launch on HardstopActivity, and a
 * warning version passes through HardstopActivity on to WarningActivity. The session made in
 * startWith is stopped after each test, so every test has to call startWith before anything else.
 */
package com.zennorel.mobile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennorel.mobile.activities.HardstopActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.SplashActivity
import com.zennorel.mobile.activities.WarningActivity
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's start: the splash screen reads the config and routes on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class StartTest {
    private lateinit var session: AppSession

    @After
    fun stop() {
        session.stop()
    }

    /** Starts the app, with an entry of the config the app stand-in serves set. */
    private fun startWith(vararg config: Pair<String, String>) {
        // The session and its config are created before the splash is set up, because the splash
        // reads the config during setup.
        session = AppSession(mapOf(*config))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
    }

    @Test
    fun signedOutTheStartOpensTheLogin() {
        startWith()
        AppSession.follow(LoginActivity::class.java)
    }

    @Test
    fun aMaintenanceMessageStopsTheStartAndItsResetGoesToTheLogin() {
        startWith("MaintenanceWarningMessage" to "Back at 6 am.")
        val stop = AppSession.follow(HardstopActivity::class.java)
        assertEquals("Back at 6 am.", stop.findViewById<TextView>(R.id.hard_stop_message).text.toString())
        assertEquals(View.GONE, stop.findViewById<View>(R.id.hardstop_google_playstore_button).visibility)

        (stop.findViewById<View>(R.id.EnvironmentSwitcher_Reset_frame) as ViewGroup).getChildAt(0).performClick()
        assertFalse(EpicEnvironmentOverrideService().checkIfSavedWebServerExists())
        AppSession.follow(LoginActivity::class.java)
    }

    @Test
    fun aVersionBelowTheMinimumStopsTheStartAndItsStoreButtonOpensTheUpdatePage() {
        startWith("MinimumSupportedVersion" to "6.0")
        val stop = AppSession.follow(HardstopActivity::class.java)
        assertEquals("Update required", stop.findViewById<TextView>(R.id.hard_stop_header).text.toString())
        val store = stop.findViewById<View>(R.id.hardstop_google_playstore_button)
        assertEquals(View.VISIBLE, store.visibility)

        store.performClick()
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The update page is built from the session's own app server URL plus "/pages/update", so
        // the expected value follows whatever address that server got.
        assertEquals(session.app.url() + "/pages/update", page.dataString)
    }

    @Test
    fun aVersionBelowTheWarningOneWarnsAndContinueGoesOn() {
        startWith("WarningSupportedVersion" to "5.4")
        // A warning version is expected to show HardstopActivity first and only then
        // WarningActivity, so both are followed in that order.
        AppSession.follow(HardstopActivity::class.java)
        val warning = AppSession.follow(WarningActivity::class.java)
        assertEquals("Update available", warning.findViewById<TextView>(R.id.warning_header).text.toString())

        (warning.findViewById<View>(R.id.warning_header).parent as ViewGroup).getChildAt(3).performClick()
        AppSession.follow(LoginActivity::class.java)
    }
}
