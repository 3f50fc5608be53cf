/*
 * Checks how app links become actions. A link opened in AppLinkActivity leaves its mobileaction in
 * UserViewModel.storedAction, and the next screen to resume runs that action and clears it.
 * ActionWithParams parses a link string into an action, an id, an account id and a validity flag.
 * NavigationService switches the shown account to a link's wprid. Each test starts a fresh
 * AppSession with its config loaded, then signs out and stops the session afterwards.
 */
package com.zennorel.mobile

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.zennorel.mobile.activities.AppLinkActivity
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.GenericWebViewActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.viewModels.UserViewModel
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** App links: the mobileaction kept for the next screen, the link grammar, and wprid's account switch. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class AppLinkTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        // loadConfig is called after the session exists, since it takes the session as its
        // argument.
        loadConfig(session)
    }

    @After
    fun stop() {
        signOut()
        session.stop()
    }

    @Test
    fun aLinksMobileActionIsStoredAndRunAtTheNextResume() {
        // The inner link is encoded so that its own colon and slashes travel as a single query
        // value.
        val link = Uri.parse("https://www.zennorel.org/app?mobileaction=" + Uri.encode("https://exit.avaamo.com/billpay"))
        Robolectric.buildActivity(AppLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).create() // it finishes at once
        assertEquals(WebActions.GuestBillPay, UserViewModel.storedAction.action)

        // setup takes FindCareActivity through resume, where the stored GuestBillPay action runs
        // and opens the bill-pay page in a web view.
        Robolectric.buildActivity(FindCareActivity::class.java).setup()
        val page = AppSession.follow(GenericWebViewActivity::class.java)
        // The loaded URL is the app's base url followed by /pages/bill-pay?mobile=1.
        assertEquals(session.app.url() + "/pages/bill-pay?mobile=1", shadowOf(page.findViewById<WebView>(R.id.generic_web_view)).lastLoadedUrl)
        // storedAction is cleared once it has run, so the next resume does not run it again.
        assertNull(UserViewModel.storedAction)
    }

    @Test
    fun exitAndEpicLinksNameTheirActionIdAndAccount() {
        // The last path segment names the action, mid gives the id and wprid gives the account id.
        ActionWithParams("https://exit.uchealth.org/epic/messagedetail?mid=55&wprid=WPR-200").run {
            assertEquals(EpicActions.MessageDetail, action)
            assertEquals("55", id)
            assertEquals("WPR-200", accountId)
        }
        // For epichttp links the host names the action: labdetail maps to TestDetail, and orderid
        // gives the id.
        ActionWithParams("epichttp://labdetail?orderid=9").run {
            assertEquals(EpicActions.TestDetail, action)
            assertEquals("9", id)
        }
        ActionWithParams("epicmychart://chatbotlaunch/?trigger=acp_open").run {
            assertEquals(AppActions.ChatbotLaunch, action)
            assertEquals("acp_open", id)
        }
        // An unknown epichttp host gives no action yet still counts as valid, while a plain web
        // link outside the known forms is not valid.
        ActionWithParams("epichttp://somethingnew").run {
            assertNull(action)
            assertTrue(isValid)
        }
        assertFalse(ActionWithParams("https://www.provider.example/messages").isValid)
    }

    @Test
    fun guestEstimatesAndVisitsLinksNameTheirActions() {
        // Both guestestimates and estimates map to the guest page, but the singular estimate maps
        // to EpicActions.Estimates.
        assertEquals(WebActions.GuestEstimates, ActionWithParams("https://exit.avaamo.com/guestestimates").action)
        assertEquals(WebActions.GuestEstimates, ActionWithParams("https://exit.avaamo.com/estimates").action)
        assertEquals(EpicActions.Estimates, ActionWithParams("https://exit.avaamo.com/estimate").action)
        assertEquals(EpicActions.Appointments, ActionWithParams("https://exit.uchealth.org/epic/visits").action)
    }

    @Test
    fun aLinksWpridSwitchesTheAccountShown() {
        signIn("jdoe", "Sunny-Day-42")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The signed-in patient starts on WPR-100. Navigating with a findadoctor link whose wprid
        // is WPR-200 switches the shown account, whatever the link's action.
        assertEquals("WPR-100", EpicService.epicPatient?.accountId)
        NavigationService.navigate(main, ActionWithParams("https://exit.avaamo.com/findadoctor?wprid=WPR-200"))
        assertEquals("WPR-200", EpicService.epicPatient?.accountId)
    }
}
