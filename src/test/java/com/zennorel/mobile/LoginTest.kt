/*
 * Signs in through LoginActivity against PortalServer and checks the SDK's authentication status
 * after each path. The paths are a right and a wrong password, an empty password, remember me,
 * two-step verification left or completed, declined terms, and guest entry. Each test builds a
 * fresh AppSession and a login screen in start; config is not loaded here, so only what the
 * constructor saved is in place. Each username leads the portal down a different path, such as
 * two-step or terms, so the user chosen decides what the test sees.
 */
package com.zennorel.mobile

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.services.EpicService
import epic.mychart.android.library.api.prelogin.WPAPIServer
import epic.mychart.android.library.prelogin.TermsConditionsActivity
import epic.mychart.android.library.api.user.WPAPIUserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Signing in on the login screen against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class LoginTest {
    private lateinit var session: AppSession
    /**
     * Built in start before each test; the tests type into it.
     */
    private lateinit var login: LoginActivity

    @Before
    fun start() {
        session = AppSession()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        session.stop()
    }

    /** The message of the dialog the login screen shows once it has one. */
    private fun dialogMessage(): String {
        // Waits until a dialog is showing, then reads its message; a dialog already showing
        // satisfies the wait at once.
        AppSession.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun theLoginPointsTheSdkAtTheSavedEnvironment() {
        // The environment saved by AppSession points the SDK at the portal's phonebook path.
        assertEquals(session.portal.url() + "/phonebook", WPAPIServer.getInterconnectTestingUrl(login))
    }

    @Test
    fun theRightPasswordSignsInAndOpensTheMainScreen() {
        // main signs in with its default user and waits for the main screen.
        AppSession.main()
        assertEquals(WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
        assertEquals("Jane Doe", WPAPIUserManager.getUser().getName())
    }

    @Test
    fun aWrongPasswordShowsTheMessageAndStaysOnTheLogin() {
        // A wrong password for a known user.
        AppSession.signIn(login, "jdoe", "Rainy-Day-41")
        val message = dialogMessage()
        assertTrue(message, message.startsWith("The MyChart username or Password you entered is incorrect."))
        assertFalse(login.isFinishing)
        // No screen was started, so the app stayed on the login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun anEmptyPasswordIsRefusedBeforeSigningIn() {
        // A blank password counts as empty, so no login task is created.
        AppSession.signIn(login, "jdoe", " ")
        assertEquals("Enter your username and password.", dialogMessage())
        assertNull(EpicService.loginTask)
    }

    @Test
    fun rememberMePrefillsTheNameNextTime() {
        // Switched on before signing in, so the name is saved when sign-in succeeds.
        login.findViewById<Switch>(R.id.remember_me_switch).isChecked = true
        AppSession.signIn(login, "jdoe", "Sunny-Day-42")
        // The login screen finishes once sign-in succeeds.
        AppSession.idleUntil { login.isFinishing }

        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("jdoe", next.findViewById<EditText>(R.id.username_edit).text.toString())
        // The password field stays empty.
        assertEquals("", next.findViewById<EditText>(R.id.password_edit).text.toString())
    }

    @Test
    fun leavingTheTwoStepScreenEndsTheLoginWithNobodySignedIn() {
        AppSession.signIn(login, "rsmith", "Blue-Harbor-17")
        // Backing out of the two-step screen cancels the login.
        AppSession.follow(TwoFactorAuthenticationActivity::class.java).onBackPressed()
        assertTrue(dialogMessage().startsWith("Login failed. Try again."))
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }

    @Test
    fun theLoginIsCompleteOnlyOnceTheRightTwoStepCodeIsEntered() {
        AppSession.signIn(login, "rsmith", "Blue-Harbor-17")
        val twoFactor = AppSession.follow(TwoFactorAuthenticationActivity::class.java)
        // Until the code is entered, the SDK holds a limited session and the app does not count
        // the user as logged in.
        assertEquals(WPAPIUserManager.AuthenticationStatus.LIMITED_AUTHENTICATION, WPAPIUserManager.getAuthenticationStatus())
        assertFalse(EpicService.isLoggedIn())
        // The code field is waited for, since the screen fills in after it starts.
        AppSession.idleUntil { twoFactor.findViewById<View>(R.id.wp_code_edit_text) != null }
        twoFactor.findViewById<EditText>(R.id.wp_code_edit_text).setText("482913")
        // The button is a view group; its first child takes the click.
        twoFactor.findViewById<ViewGroup>(R.id.wp_authenticate_code_button).getChildAt(0).performClick()
        AppSession.idleUntil { login.isFinishing }
        assertEquals(WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }

    @Test
    fun decliningTheTermsSaysSoAloneAndSignsNobodyIn() {
        AppSession.signIn(login, "kpatel", "Quiet-Lake-58")
        val terms = AppSession.follow(TermsConditionsActivity::class.java)
        terms.findViewById<View>(R.id.TermsConditions_Decline).performClick()
        assertTrue(dialogMessage().startsWith("You must accept the terms and conditions to log in."))
        // Android then hands the closed screen's result to the login screen
        shadowOf(login).receiveResult(terms.intent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        // The same message still shows after the result arrives, and no other dialog has replaced
        // it.
        assertTrue(dialogMessage().startsWith("You must accept the terms and conditions to log in."))
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }

    @Test
    fun continueAsGuestOpensTheMainScreenSignedOut() {
        login.findViewById<View>(R.id.continue_as_guest_button).performClick()
        AppSession.follow(MainActivity::class.java)
        // A guest reaches the main screen with the SDK still unauthenticated.
        assertEquals(WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
    }
}
