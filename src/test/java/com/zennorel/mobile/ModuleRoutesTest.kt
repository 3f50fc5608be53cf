/*
 * Opens SDK modules and portal pages as the signed-in patient and checks what they show. Every
 * route starts from a set-up MainActivity, waited on until EpicService has a current patient. It
 * then goes through NavigationService, a tapped tile or a tapped notification, and
 * AppSession.follow builds the ComponentActivity that was started. Content is checked in one of
 * two ways: by text found in the module's views, or by fetching the address the module's WebView
 * last loaded. start signs in before every test and stop signs out, so each test begins signed in
 * with no leftover session.
 */
package com.zennorel.mobile

import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.brivitra.patientengagement.core.PortalSession
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereFragment
import com.brivitra.patientengagement.todo.component.ToDoComponentHostFragment
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.adapters.QuickNavAdapter
import com.zennorel.mobile.enums.EpicActions
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.services.PushNotificationInterceptorService
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.pushnotifications.NotificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** The SDK's modules and the portal's pages as Jane Doe reaches them in the app: its menu's test results, medications, education, messages, appointments, scheduling and questionnaires, its links to share everywhere and to-do, pushes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class ModuleRoutesTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
        signIn("jdoe", "Sunny-Day-42")
    }

    @After
    fun stop() {
        signOut()
        session.stop()
    }

    /** The app's main screen, once it has made her the current patient. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { AppSession.idleUntil { EpicService.epicPatient != null } }

    /** The module's screen the app's navigation opens for the action, once it shows the text. */
    private fun opens(action: ActionWithParams, text: String? = null): ComponentActivity {
        // A fresh main screen is built on each call, so two calls in one test navigate from two
        // MainActivity instances.
        NavigationService.navigate(main(), action)
        val screen = AppSession.follow(ComponentActivity::class.java)
        // With text null the wait ends at once; otherwise PortalSession.find searches from the
        // window's decor view, so the text may be anywhere on screen.
        AppSession.idleUntil { text == null || PortalSession.find(screen.window.decorView, text) != null }
        return screen
    }

    /**
     * Null while the container holds no fragment; callers use !! because their route is expected
     * to have placed one there.
     */
    private fun ComponentActivity.module() = supportFragmentManager.findFragmentById(R.id.wp_general_fragment_container)

    /** The page the module's web view loads (its address is good once). */
    private fun page(module: Fragment): String {
        // A lambda, so each call looks the WebView up again through its shadow; it yields null
        // while the fragment has no view, no WebView or no loaded URL.
        val web = { module.view?.findViewById<WebView>(com.brivitra.patientengagement.core.R.id.wp_mychart_webview)?.let { shadowOf(it).lastLoadedUrl } }
        AppSession.idleUntil { web() != null }
        // URL.readText fetches the body as UTF-8 and throws on a failed request, which fails the
        // test.
        return URL(web()).readText()
    }

    /** Taps the main screen's tile of the title and follows the screen it opens. */
    private fun tap(main: MainActivity, title: String): ComponentActivity {
        val list = main.findViewById<RecyclerView>(com.zennorel.mobile.R.id.horizontal_recycler_view)
        val adapter = list.adapter as QuickNavAdapter
        // Every tile is bound into its own view holder, then single demands exactly one with that
        // title; none or two throw.
        val tile = (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).apply { adapter.bindViewHolder(this, it) }.itemView }
            .single { it.findViewById<TextView>(com.zennorel.mobile.R.id.item_text).text == title }
        // The click goes to the quickNavButton inside the tile, not to the tile's root view.
        tile.findViewById<View>(com.zennorel.mobile.R.id.quickNavButton).performClick()
        return AppSession.follow(ComponentActivity::class.java)
    }

    @Test
    fun theMenusTestResultsListHerResults() {
        main()
        // checkSecurity must allow the action for her account before the menu route is tried.
        assertTrue(EpicService.checkSecurity(EpicActions.TestResults))
        // Passes once the named result appears anywhere in the window; no other assertion is made.
        opens(ActionWithParams(EpicActions.TestResults), "Basic metabolic panel")
    }

    @Test
    fun theMenusMedicationsOpenTheirPortalPageForHer() {
        main()
        assertTrue(EpicService.checkSecurity(EpicActions.Medications))
        val html = page(opens(ActionWithParams(EpicActions.Medications)).module()!!)
        // The page is passed as the failure message, so a failed check prints it; both the heading
        // and the patient line must be present.
        assertTrue(html, html.contains("<h1>medslist</h1>") && html.contains("viewing the record of Jane Doe."))
    }

    @Test
    fun herTilesOpenTheirPortalPagesAndHerQuestionnaires() {
        val main = main()
        // Each title maps to the heading its page carries: for example, the COVID-19 Scheduling
        // tile expects <h1>scheduling</h1>. All tiles are tapped on the same main screen.
        mapOf("Messages" to "messages", "Appointments" to "appointments", "COVID-19 Scheduling" to "scheduling").forEach { (title, mode) ->
            val html = page(tap(main, title).module()!!)
            assertTrue(html, html.contains("<h1>$mode</h1>") && html.contains("viewing the record of Jane Doe."))
        }
        // Questionnaires is checked separately because its expected heading is capitalised.
        val html = page(tap(main, "Questionnaires").module()!!)
        assertTrue(html, html.contains("<h1>Questionnaires</h1>") && html.contains("viewing the record of Jane Doe."))
    }

    @Test
    fun theMenusEducationListsHerTitles() {
        main()
        assertTrue(EpicService.checkSecurity(EpicActions.Education))
        opens(ActionWithParams(EpicActions.Education), "Walking after surgery")
    }

    @Test
    fun theShareEverywhereLinkOffersACode() {
        // A raw link string instead of an action enum; the class of the module found afterwards
        // shows which screen opened.
        val screen = opens(ActionWithParams("epichttp://shareeverywhere"))
        assertTrue(screen.module() is ShareEverywhereFragment)
        // isShown needs the button and all its ancestors visible and the view attached to a
        // window.
        assertTrue(screen.findViewById<View>(com.brivitra.patientengagement.shareeverywhere.R.id.wp_share_everywhere_request_token_button).isShown)
    }

    @Test
    fun theToDoLinkOpensHerTasks() {
        val screen = opens(ActionWithParams("epichttp://todo"))
        assertTrue(screen.module() is ToDoComponentHostFragment)
        // her overdue breathing exercises, whatever the time of day
        AppSession.idleUntil { screen.findViewById<View>(com.brivitra.patientengagement.todo.R.id.wp_todo_task_list)?.let { PortalSession.find(it, "Breathing exercises") } != null }
        // The task screen must still be open after its list has loaded.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aTaskPushOpensTheTaskInHerToDo() {
        main()
        // The push service is built through Robolectric and given a message as Firebase would
        // deliver it, with the JSON under the data key payload.
        Robolectric.buildService(PushNotificationInterceptorService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("payload", "{\"alert\":\"Time for your medicine\",\"customerID\":\"a-b-ZNR\",\"notificationID\":\"PN-5003\"}").build())
        // single requires that the push posted exactly one notification.
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Builds the activity from the intent held in the notification's PendingIntent, the same
        // one a tap would send.
        val tapped = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
        // Set before setup so that creation sees the activity as not the task root, as when the
        // app is already open beneath it.
        shadowOf(tapped.get()).setIsTaskRoot(false)
        tapped.setup()

        val task = AppSession.follow(ComponentActivity::class.java).module()!!
        assertTrue(task is ToDoComponentHostFragment)
        // The deep-linked task id arrives as a fragment argument under this key, and the push must
        // lead to T2.
        assertEquals("T2", task.requireArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID"))
    }

    @Test
    fun aPushAboutTommySwitchesToHimBeforeOpeningHisMessages() {
        // Kept as a controller rather than an activity so that it can be paused and resumed later.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppSession.idleUntil { EpicService.epicPatient != null }
        Robolectric.buildService(PushNotificationInterceptorService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("payload", "{\"alert\":\"A new message for Tommy\",\"customerID\":\"a-b-ZNR\",\"notificationID\":\"PN-5002\"}").build())
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tapped = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
        shadowOf(tapped.get()).setIsTaskRoot(false)
        tapped.setup()
        // Only once NotificationActivity is finishing does the test bring the main screen back.
        AppSession.idleUntil { tapped.get().isFinishing }

        // the main screen, shown again, takes the link the SDK left for Tommy
        main.pause().resume()
        val html = page(AppSession.follow(ComponentActivity::class.java).module()!!)
        // The current person must have switched before the page is checked, so the page shows the
        // proxied record.
        assertEquals("Tommy Doe", EpicService.epicPerson?.name)
        assertTrue(html, html.contains("<h1>messages</h1>") && html.contains("viewing the record of Tommy Doe."))
    }
}
