/*
 * Checks the work a signed-in main screen sets off against the local servers: badge counts,
 * security features, demographics, the login-features prompt, the chatbot announcement, employer
 * PINs and what's-new cards. It also checks the app's geofence, push and key store handling
 * outside any screen. Every test signs in during start and signs out in stop, and most build
 * MainActivity and then wait with AppSession.idleUntil until a static service reports the server's
 * values. Several services keep throttles or counters in static fields, so tests reset them
 * (numLoginPopups, updateRequired, GeofenceService.nextUpdate) before relying on a first call.
 */
package com.zennorel.mobile

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.google.android.gms.location.Geofence
import com.google.firebase.messaging.RemoteMessage
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.GenericWebViewActivity
import com.zennorel.mobile.activities.LoginFeaturesActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.EpicSecurityFeatures
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.receivers.PatientGeofenceReceiver
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.ChatbotService
import com.zennorel.mobile.services.EpicSecurityService
import com.zennorel.mobile.services.GeofenceService
import com.zennorel.mobile.services.KeystoreService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.services.PushNotificationInterceptorService
import com.zennorel.mobile.services.WhatsNewService
import com.zennorel.mobile.viewModels.UserViewModel
import epic.mychart.android.library.api.general.WPAccessResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The jobs a signed-in patient's main screen starts, and the app's pushes, geofences and key store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class BackgroundJobsTest {
    private lateinit var session: AppSession
    /**
     * A getter, so every read returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        session = AppSession()
        loadConfig(session)
        signIn("jdoe", "Sunny-Day-42")
    }

    @After
    fun stop() {
        signOut()
        session.stop()
    }

    /**
     * A plain launch with no intent, after the sign-in done in start.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * A fixed settle of about a second: each of 20 rounds sleeps 50 ms for network replies, then
     * runs what the main looper has queued. Used where nothing is expected to change, since
     * idleUntil needs a condition to wait for.
     */
    private fun idle() = repeat(20) { Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle() }

    @Test
    fun badgesAndSecurityFeaturesAreLoadedThenThrottled() {
        main()
        AppSession.idleUntil { BadgeService.getTotalBadgeCountForPatient("WPR-100") == 5 }
        AppSession.idleUntil { EpicSecurityService.hasSecurityFeature("WPR-100", EpicSecurityFeatures.MedicalHistory) == WPAccessResult.ACCESS_ALLOWED }
        idle() // the main screen's own requests are all answered
        // Clearing both shows whether the next calls really fetch; a throttled call leaves them
        // empty.
        BadgeService.liveDataBadges.value = mapOf()
        EpicSecurityService.epicSecurityList.value = arrayListOf()
        // These calls come right after the main screen's own fetch, so both are expected to be
        // skipped.
        BadgeService.refreshBadgeCounts(UserViewModel().patientList, false)
        EpicSecurityService.getSecurityList(UserViewModel().patientList)
        idle()
        assertEquals(0, BadgeService.getTotalBadgeCountForPatient("WPR-100"))
        assertTrue(EpicSecurityService.epicSecurityList.value!!.isEmpty())
        // Forces the next refresh past the throttle, and the count of 5 returns.
        BadgeService.updateRequired = true
        BadgeService.refreshBadgeCounts(UserViewModel().patientList, false)
        AppSession.idleUntil { BadgeService.getTotalBadgeCountForPatient("WPR-100") == 5 }
    }

    @Test
    fun theDemographicsAreLoaded() {
        main()
        AppSession.idleUntil { UserViewModel.getPatientDemographics()?.firstName == "Jane" }
        assertEquals("555-0142", UserViewModel.getPatientDemographics()!!.phonePreferred)
    }

    @Test
    fun theLoginFeaturesArePromptedOnceAfterSignIn() {
        // The popup count is static, so it is reset to make this sign-in count as the first.
        UserViewModel.numLoginPopups = 0
        main()
        awaitStart(LoginFeaturesActivity::class.java)
        // A second main screen in the same session must not prompt again.
        main()
        idle()
        // Only a start of LoginFeaturesActivity fails the check; other started screens are
        // ignored.
        assertEquals(null, shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == LoginFeaturesActivity::class.java.name })
    }

    @Test
    fun theChatbotsAnnouncementIsShownAndItsFullScreenOpensWithTheTrigger() {
        val main = main()
        ChatbotService.authChange() // as LoginActivity does after a sign-in
        AppSession.idleUntil { ChatbotService.announcementPrompt == "Your flu shot is due. Ask me to schedule it." }
        // The trigger is carried into the chatbot page's address as custom_properties[triggers].
        ChatbotService.launchFullScreenChatbot(main, "acp_open")
        val url = shadowOf(AppSession.follow(GenericWebViewActivity::class.java).findViewById<WebView>(R.id.generic_web_view)).lastLoadedUrl
        assertTrue(url, url.endsWith("custom_properties[triggers]=acp_open"))
    }

    @Test
    fun anEmployerPinIsSentThenItsQuestionnaireOpensAndAnUnknownOneIsRefused() {
        val main = main()
        // An unknown PIN is turned away: after the settle, the server's patient record still has
        // no employer.
        NavigationService.navigate(main, ActionWithParams("epichttp://dtesignup?epin=1234"))
        idle()
        assertFalse(session.app.data("patients").asJsonObject["WPR-100"].asJsonObject.has("employer"))
        // A known PIN is saved on the patient record and opens the questionnaire in the web view
        // screen.
        NavigationService.navigate(main, ActionWithParams("epichttp://dtesignup?epin=4711"))
        AppSession.follow(GenericWebViewActivity::class.java)
        assertEquals("ZennoRel Health", session.app.data("patients").asJsonObject["WPR-100"].asJsonObject["employer"].asString)
    }

    @Test
    fun theWhatsNewCardsAreFetched() {
        var cards: Int? = null
        // The callback may run off the main thread, so idleUntil polls the captured size.
        WhatsNewService.getNewFeatures { cards = it.size }
        AppSession.idleUntil { cards != null }
        assertEquals(3, cards)
    }

    @Test
    fun geofencesAreLoadedAndATransitionNotifiesOnceAWeek() {
        // nextUpdate is private and static; setting it to zero through reflection makes the next
        // load fetch at once, as in a new process.
        GeofenceService::class.java.getDeclaredField("nextUpdate").apply { isAccessible = true }.setLong(null, 0) // a fresh process
        val from = Robolectric.buildActivity(FindCareActivity::class.java).setup().get()
        // FindCareActivity only hosts the navigation; navigate runs the testing action from it.
        NavigationService.navigate(from, AppActions.GeofenceTesting)
        // once loaded they are registered, which without background location asks for it
        AppSession.idleUntil { dialogMessage() == from.getString(R.string.uch_location_permission_message) }
        // The server's two fences, in its order.
        assertEquals(listOf(1, 2), GeofenceService.getGeofenceList().map { it.id })
        // Entering the same fence twice still shows only one notification, because of the weekly
        // limit.
        repeat(2) { enter("1") }
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        assertEquals("Welcome to Brightvale", shown[0].extras.getString("android.title"))
    }

    /** Play services' broadcast of entering a fence, to the receiver the fences were registered with. */
    private fun enter(fenceId: String) {
        // The request id says which loaded fence was entered; the region, expiry and transition
        // type are there because the builder requires them.
        val fence = Geofence.Builder().setRequestId(fenceId).setCircularRegion(39.746, -104.8375, 150f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // Fences travel as marshalled bytes in a list extra, so this one is written to a Parcel
        // and its bytes are sent.
        val parcel = Parcel.obtain().also { (fence as Parcelable).writeToParcel(it, 0) }
        // The receiver is called directly, with the extra keys the location library reads the
        // transition and the fence list from.
        PatientGeofenceReceiver().onReceive(app, Intent(GeofenceService.ACTION_GEOFENCE_EVENT)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall())))
    }

    @Test
    fun aPushBecomesANotification() {
        // The payload is a JSON string inside the message data; its alert becomes the notification
        // text.
        Robolectric.buildService(PushNotificationInterceptorService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("sender@fcm")
            .addData("payload", "{\"alert\":\"You have a new message.\",\"customerID\":\"a-b-ZNR\",\"notificationID\":\"PN-7\"}").build())
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // single() also proves that exactly one notification was shown.
        assertEquals("You have a new message.", shown.single().extras.getString("android.text"))
    }

    @Test
    fun theKeyStoreKeepsValuesEncrypted() {
        KeystoreService.put("WPR-100", "note", "room 12")
        // Stored under the key accountId_name; the raw preference must differ from the plain value
        // and must not be empty.
        val stored = app.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE).getString("WPR-100_note", "")
        assertNotEquals("room 12", stored)
        assertFalse(stored.isNullOrEmpty())
        assertEquals("room 12", KeystoreService.get("WPR-100", "note"))
    }
}
