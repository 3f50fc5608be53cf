/*
 * Drives the SDK's account settings screen through two ways in: the drawer's settings submenu and
 * the login-features list. tapMenu finds a drawer row by its title text. startedFrom hands a child
 * screen's result back to the settings screen by hand, because Robolectric does not route a
 * finished activity's result on its own. verifyPassword and typePasscode fill in those child
 * screens. One test turns the passcode on, signs out and signs back in with that passcode; the
 * other enters a wrong password and checks that nothing is started and no passcode is stored. Each
 * test gets a fresh AppSession, and stop clears the stored credentials afterwards.
 */
package com.zennorel.mobile

import android.app.Activity
import android.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.children
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.LoginFeaturesActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.models.HamburgerMenuItem
import com.zennorel.mobile.services.EpicService
import epic.mychart.android.library.accountsettings.AccountSettingsActivity
import epic.mychart.android.library.accountsettings.VerifyPasswordActivity
import epic.mychart.android.library.api.user.WPAPIUserManager
import epic.mychart.android.library.passcode.PasscodeSettingActivity
import epic.mychart.android.library.utilities.DeviceSettings
import epic.mychart.android.library.utilities.SessionStore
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
import org.robolectric.shadows.ShadowDialog
import epic.mychart.android.library.R as SdkR

/** The SDK's settings screen as Jane Doe reaches it: from the drawer's Mobile Settings and from the login-features prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class AccountSettingsTest {
    /**
     * Created fresh in start before each test and stopped in stop after it, so no session state
     * carries from one test to the next.
     */
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
    }

    /** The device's passcode and token outlive a test (the SDK's store is static). */
    @After
    fun stop() {
        // Clears the credentials stored for the ZNR org id before signing out. Test order is not
        // fixed, so the first test's assertFalse on the passcode switch relies on this reset after
        // every test.
        DeviceSettings.resetCredentials(RuntimeEnvironment.getApplication(), "ZNR")
        signOut()
        session.stop()
    }

    /** Taps the drawer's entry: the child of the group, or the group itself without one. */
    private fun tapMenu(main: MainActivity, group: Int, child: Int? = null) {
        val menu = main.findViewById<ExpandableListView>(R.id.expandable_menu)
        val adapter = menu.expandableListAdapter
        // Picks the group whose HamburgerMenuItem title equals the resource string's text. first
        // throws NoSuchElementException when no title matches, which fails the test at this point.
        val g = (0 until adapter.groupCount).first { (adapter.getGroup(it) as HamburgerMenuItem).title == main.getString(group) }
        if (child == null) {
            // performItemClick needs a flat list position, which counts every visible row above
            // it. For a group on its own, that position comes from the packed group position.
            val position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g))
            menu.performItemClick(adapter.getGroupView(g, false, null, menu), position, adapter.getGroupId(g))
            return
        }
        // The group is expanded first so that its child rows are part of the flat list before a
        // child's position is looked up.
        menu.expandGroup(g)
        val c = (0 until adapter.getChildrenCount(g)).first { (adapter.getChild(g, it) as HamburgerMenuItem).title == main.getString(child) }
        val position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c))
        // The child view is built fresh from the adapter with no convertView; it is only passed
        // along as the clicked view.
        menu.performItemClick(adapter.getChildView(g, c, false, null, menu), position, adapter.getChildId(g, c))
    }

    /** The screen the settings started for a result, shown; its result goes back to the settings once it finishes. */
    private fun <T : Activity> startedFrom(settings: Activity, type: Class<T>, use: (T) -> Unit) {
        // The child screen comes from AppSession.follow as an instance of type, and the use block
        // then drives it.
        val screen = AppSession.follow(type)
        use(screen)
        // Waits until the child is finishing, so that its result code and result intent are set
        // before the shadow reads them.
        AppSession.idleUntil { screen.isFinishing }
        // Delivers the result through the settings screen's shadow, keyed by the child's own
        // intent so it is matched to the pending request. Without this step the settings screen
        // never sees the child's outcome.
        shadowOf(settings).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun verifyPassword(screen: VerifyPasswordActivity, password: String) {
        screen.findViewById<EditText>(SdkR.id.verify_password).setText(password)
        // IME_ACTION_DONE submits the field the way the keyboard's Done key does, with no button
        // tap.
        screen.findViewById<EditText>(SdkR.id.verify_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun typePasscode(screen: PasscodeSettingActivity, digits: String) {
        val keys = listOf(SdkR.id.Passcode_Button0, SdkR.id.Passcode_Button1, SdkR.id.Passcode_Button2, SdkR.id.Passcode_Button3, SdkR.id.Passcode_Button4,
            SdkR.id.Passcode_Button5, SdkR.id.Passcode_Button6, SdkR.id.Passcode_Button7, SdkR.id.Passcode_Button8, SdkR.id.Passcode_Button9)
        // Each char is mapped to a key by subtracting '0', so '1' presses Passcode_Button1. A char
        // that is not a digit would index outside the ten keys.
        digits.forEach { screen.findViewById<View>(keys[it - '0']).performClick() }
        // Returns once the screen is finishing or its Passcode_Text field is empty again, so a
        // second call starts on a blank field.
        AppSession.idleUntil { screen.isFinishing || screen.findViewById<TextView>(SdkR.id.Passcode_Text).length() == 0 }
    }

    @Test
    fun fromMobileSettingsThePasscodeGoesOnAndSignsHerInAfterSigningOut() {
        val main = AppSession.main()
        tapMenu(main, R.string.settings, R.string.mobile_settings)
        val settings = AppSession.follow(AccountSettingsActivity::class.java)
        val passcode = settings.findViewById<Switch>(SdkR.id.wp_account_settings_passcode)
        assertFalse(passcode.isChecked)

        // Clicking the switch starts the password check first and the passcode screen only after
        // it, so the two startedFrom calls must stay in this order.
        passcode.performClick()
        startedFrom(settings, VerifyPasswordActivity::class.java) { verifyPassword(it, "Sunny-Day-42") }
        // The same four digits are entered twice, as the entry and then its confirmation.
        startedFrom(settings, PasscodeSettingActivity::class.java) { typePasscode(it, "1357"); typePasscode(it, "1357") }
        assertTrue(passcode.isChecked)

        tapMenu(main, R.string.logout)
        AppSession.follow(LoginActivity::class.java)
        // Signing out leaves no SDK user, so the sign-in that follows can only come from the
        // passcode prompt.
        assertNull(SessionStore.getUser())
        AppSession.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(prompt).view as EditText).setText("1357")
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppSession.idleUntil { EpicService.isLoggedIn() }
        // A passcode sign-in must give full authentication and the same user's name.
        assertEquals(WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED, WPAPIUserManager.getAuthenticationStatus())
        assertEquals("Jane Doe", WPAPIUserManager.getUser().getName())
    }

    @Test
    fun fromTheLoginFeaturesPromptAWrongPasswordLeavesThePasscodeOff() {
        AppSession.main()
        // LoginFeaturesActivity is built directly rather than reached from the drawer, after
        // AppSession.main() has run.
        val screen = Robolectric.buildActivity(LoginFeaturesActivity::class.java).setup()
        val features = screen.get()
        val item = features.findViewById<LinearLayout>(R.id.menuContainer).children
            .first { it.findViewById<TextView>(R.id.login_feature_item_text)?.text == features.getString(R.string.login_features_passcode) }
        // The item is tapped with a raw touch-down and touch-up pair at time zero and at the
        // origin, not with performClick.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        AppSession.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The prompt outlives a turn of the screen, with its text.
        screen.recreate()
        // recreate builds a new activity, so this wait and the message check below run against the
        // dialog shown after the turn.
        AppSession.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("To turn on Sign in with a passcode, open Settings after signing in.",
            ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message).text.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The prompt's positive button opens the settings screen.
        val settings = AppSession.follow(AccountSettingsActivity::class.java)

        settings.findViewById<Switch>(SdkR.id.wp_account_settings_passcode).performClick()
        // Here the verify screen is followed directly instead of through startedFrom: with a wrong
        // password it never finishes, so waiting in startedFrom would never end.
        val verify = AppSession.follow(VerifyPasswordActivity::class.java)
        verifyPassword(verify, "Rainy-Day-42")
        AppSession.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The password is incorrect.", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // A wrong password keeps the verify screen open, starts no further screen and stores no
        // passcode.
        assertFalse(verify.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(DeviceSettings.hasPasscode())
    }
}
