/*
 * Drives two screens reached from the menu: the legal notices, opened through NavigationService
 * from a FindCareActivity, and EpicEnvironmentActivity, which saves or clears an environment
 * override and then sends the app back to LoginActivity. start reloads the config after creating
 * AppSession, so its addresses point at this test's servers. stop signs out before stopping the
 * session, so no login carries into the next test.
 */
package com.zennorel.mobile

import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.zennorel.mobile.activities.EpicEnvironmentActivity
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.LegalNoticesActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.NavigationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The legal notices and the environment switcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class MenuScreensTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        loadConfig(session)
    }

    @After
    fun stop() {
        signOut()
        session.stop()
    }

    @Test
    fun theLegalNoticesShowTheBundledText() {
        // FindCareActivity serves only as the context to navigate from; AppSession.follow then
        // builds the LegalNoticesActivity that was started.
        NavigationService.navigate(Robolectric.buildActivity(FindCareActivity::class.java).setup().get(), AppActions.LegalNotices)
        val text = AppSession.follow(LegalNoticesActivity::class.java).findViewById<TextView>(R.id.textView).text.toString()
        assertTrue(text.startsWith("Legal Notices"))
    }

    @Test
    fun anEnvironmentFromThePhonebookIsSavedThenClearedEachLoggingOut() {
        signIn("jdoe", "Sunny-Day-42")
        val saved = EpicEnvironmentOverrideService()
        // Starts from no saved override, so the spinner and the clear button's state depend only
        // on this test.
        saved.clearSavedWebServer()
        val screen = Robolectric.buildActivity(EpicEnvironmentActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.process_phonebook_button).performClick()
        // The phonebook arrives after the click; exactly one entry is expected, and saving stores
        // it.
        AppSession.idleUntil { screen.findViewById<Spinner>(R.id.environment_spinner).adapter?.count == 1 }
        screen.findViewById<Button>(R.id.save_env_button).performClick()
        assertEquals("ZennoRel Local", saved.getSavedWebServer().name)
        // The start of LoginActivity is looked for only after 600 ms of main-looper time, and
        // saving must also have logged the user out.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        awaitStart(LoginActivity::class.java)
        assertFalse(EpicService.isLoggedIn())

        val again = Robolectric.buildActivity(EpicEnvironmentActivity::class.java).setup().get()
        // A fresh screen shows the clear button because an override is now saved.
        assertEquals(View.VISIBLE, again.findViewById<Button>(R.id.clear_env_button).visibility)
        again.findViewById<Button>(R.id.clear_env_button).performClick()
        // Clearing removes the saved server at once, before the looper is advanced.
        assertFalse(saved.checkIfSavedWebServerExists())
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        awaitStart(LoginActivity::class.java)
    }
}
