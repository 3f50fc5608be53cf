package com.zennorel.mobile

import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import com.brivitra.patientengagement.core.PortalSession
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereFragment
import com.brivitra.patientengagement.todo.component.ToDoComponentHostFragment
import com.zennorel.mobile.activities.MainActivity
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

/** The SDK's modules as Jane Doe reaches them in the app: its menu's test results, medications and education, its links to share everywhere and to-do. */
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
        NavigationService.navigate(main(), action)
        val screen = AppSession.follow(ComponentActivity::class.java)
        AppSession.idleUntil { text == null || PortalSession.find(screen.window.decorView, text) != null }
        return screen
    }

    private fun ComponentActivity.module() = supportFragmentManager.findFragmentById(R.id.wp_general_fragment_container)

    @Test
    fun theMenusTestResultsListHerResults() {
        main()
        assertTrue(EpicService.checkSecurity(EpicActions.TestResults))
        opens(ActionWithParams(EpicActions.TestResults), "Basic metabolic panel")
    }

    @Test
    fun theMenusMedicationsOpenTheirPortalPageForHer() {
        main()
        assertTrue(EpicService.checkSecurity(EpicActions.Medications))
        val page = opens(ActionWithParams(EpicActions.Medications)).module()!!
        AppSession.idleUntil { page.view?.findViewById<WebView>(com.brivitra.patientengagement.core.R.id.wp_mychart_webview)?.let { shadowOf(it).lastLoadedUrl } != null }
        val html = URL(shadowOf(page.requireView().findViewById<WebView>(com.brivitra.patientengagement.core.R.id.wp_mychart_webview)).lastLoadedUrl).readText()
        assertTrue(html, html.contains("<h1>medslist</h1>") && html.contains("viewing the record of Jane Doe."))
    }

    @Test
    fun theMenusEducationListsHerTitles() {
        main()
        assertTrue(EpicService.checkSecurity(EpicActions.Education))
        opens(ActionWithParams(EpicActions.Education), "Walking after surgery")
    }

    @Test
    fun theShareEverywhereLinkOffersACode() {
        val screen = opens(ActionWithParams("epichttp://shareeverywhere"))
        assertTrue(screen.module() is ShareEverywhereFragment)
        assertTrue(screen.findViewById<View>(com.brivitra.patientengagement.shareeverywhere.R.id.wp_share_everywhere_request_token_button).isShown)
    }

    @Test
    fun theToDoLinkOpensHerTasks() {
        val screen = opens(ActionWithParams("epichttp://todo"))
        assertTrue(screen.module() is ToDoComponentHostFragment)
        // her overdue breathing exercises, whatever the time of day
        AppSession.idleUntil { screen.findViewById<View>(com.brivitra.patientengagement.todo.R.id.wp_todo_task_list)?.let { PortalSession.find(it, "Breathing exercises") } != null }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aTaskPushOpensTheTaskInHerToDo() {
        main()
        Robolectric.buildService(PushNotificationInterceptorService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("payload", "{\"alert\":\"Time for your medicine\",\"customerID\":\"a-b-ZNR\",\"notificationID\":\"PN-5003\"}").build())
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tapped = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(notification.contentIntent).savedIntent)
        shadowOf(tapped.get()).setIsTaskRoot(false)
        tapped.setup()

        val task = AppSession.follow(ComponentActivity::class.java).module()!!
        assertTrue(task is ToDoComponentHostFragment)
        assertEquals("T2", task.requireArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID"))
    }
}
