/*
 * Gives every test a fresh app state wired to two local HTTP servers: PortalServer answers for the
 * SDK, and AppServer serves config, pages, a phonebook and data. The constructor clears static
 * session state, saves an environment override read from the app server's phonebook and fetches
 * config, and returns only once config has arrived. The companion's helpers then act as the user
 * and as Android would. idleUntil turns the main looper while network threads answer, signIn and
 * main drive the login screen, and follow/followed build whichever activity the app asked to start
 * next. Construct one per test and call stop afterwards.
 */
package com.zennorel.mobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.brivitra.patientengagement.core.session.ContextProvider
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.activities.WhatsNewActivity
import com.zennorel.mobile.models.WebServer
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.EpicService
import epic.mychart.android.library.utilities.SessionStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import stubs.server.AppServer
import stubs.server.PortalServer

/**
 * The app's tests run from its own start (ZennoRelApplication) against both stand-ins: the saved
 * environment override, read from the app stand-in's phonebook as EpicEnvironmentActivity reads
 * it, points the app and the SDK at them.
 */
class AppSession(config: Map<String, String> = emptyMap()) {
    /**
     * Port 0 lets the OS pick a free port; the portal starts first because the app server is given
     * its url.
     */
    val portal: PortalServer = PortalServer.start(0)
    val app: AppServer = AppServer.start(0, portal.url())

    init {
        // The link runs both ways, so the portal can also reach the app server.
        portal.appUrl = app.url()
        // the test's own config entries, served in place of the data's
        config.forEach { (key, value) -> app.data("config").asJsonObject.addProperty(key, value) }
        // A fresh install: no one signed in, no config held (the app's services keep it statically)
        SessionStore.clear()
        // The organization held by the core library is dropped as well, so nothing from an earlier
        // test's setup carries over.
        ContextProvider.get().updateOrganization(null)
        // Null means no login has been started, which LoginTest checks for an empty password.
        EpicService.loginTask = null
        // Retrofit hands its replies to Android's main thread only where it sees Android's VM, as
        // on a device; under Robolectric it is told so while its platform is chosen.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        // Loading the class runs its static platform choice while the property reads Dalvik; the
        // property is put back on the next line.
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // Android installs the manifest's providers before the app starts; Robolectric leaves it to the test
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Set by the phonebook callback, which may come on another thread; idleUntil polls it
        // until it is set.
        var servers: List<WebServer>? = null
        val override = EpicEnvironmentOverrideService()
        override.processPhonebook(app.url() + "/phonebook.xml") { _, found -> servers = found }
        idleUntil { servers != null }
        // The first server listed is the one saved; first() throws if the phonebook lists none.
        override.saveWebServer(servers!!.first())
        override.savePhonebookUrl(app.url() + "/phonebook.xml")
        // The process comes to the foreground: the app fetches its config (from the override's
        // address). ProcessLifecycleOwner is static and started once per run, so the test does it.
        ConfigService.configEntries = HashMap()
        ConfigService.configEntriesLiveData = MutableLiveData()
        ConfigService.currentVersionState = null
        ConfigService.fetchConfigEntries()
        // Blocks until config arrives or 20 s pass, whichever comes first.
        idleUntil { ConfigService.configEntries.isNotEmpty() }
    }

    fun stop() {
        // Shuts down in the reverse order of start: the app server first, then the portal.
        app.stop()
        portal.stop()
    }

    companion object {
        /** Runs the main looper, its clock moving on as the real one (and lets the network answer) until the condition holds, for up to 20 s. */
        fun idleUntil(condition: () -> Boolean) {
            // The limit uses the wall clock rather than the looper's clock, so time spent waiting
            // on network threads counts toward it.
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                // Each pass moves the paused looper's clock 20 ms and runs whatever is due, then
                // sleeps 20 ms so background replies can land; at most about 1000 passes fit in
                // the limit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        }

        /** Types the name and password on the login screen and taps Sign In. */
        fun signIn(login: LoginActivity, username: String, password: String) {
            login.findViewById<EditText>(R.id.username_edit).setText(username)
            login.findViewById<EditText>(R.id.password_edit).setText(password)
            login.findViewById<View>(R.id.sign_in_button).performClick()
        }

        /** The main screen after signing in (past what's new, if the app shows it), or as a guest. */
        fun main(username: String? = "jdoe", password: String = "Sunny-Day-42"): MainActivity {
            // setup runs create, start and resume, as a launch would.
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // A null username means entering as a guest.
            if (username == null) {
                login.findViewById<View>(R.id.continue_as_guest_button).performClick()
            } else {
                signIn(login, username, password)
            }
            var next: Intent? = null
            // nextStartedActivity removes the intent it returns, so intents for other screens are
            // consumed and skipped until one names main or what's new.
            idleUntil {
                next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                next?.component?.className in listOf(MainActivity::class.java.name, WhatsNewActivity::class.java.name)
            }
            // What's new sits between sign-in and main when the app shows it; main is then the
            // next screen started after the cards.
            if (next!!.component!!.className == WhatsNewActivity::class.java.name) {
                readWhatsNew(Robolectric.buildActivity(WhatsNewActivity::class.java, next).setup().get())
                return follow(MainActivity::class.java)
            }
            // Built from the app's own intent, so any extras the app set are seen.
            return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        }

        /** Taps Next through the what's-new cards until the app goes on. */
        fun readWhatsNew(cards: WhatsNewActivity) {
            val nextButton = cards.findViewById<View>(R.id.nextButton)
            // peek leaves the intent in place for follow to take.
            while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                // The Next button is waited for before every tap, in case it is hidden between
                // cards.
                idleUntil { nextButton.visibility == View.VISIBLE }
                nextButton.performClick()
            }
        }

        /** The activity the app started next, created and shown as Android would. */
        fun <T : Activity> follow(type: Class<T>): T = followed(type).get()

        /** The same, with its controller for what Android does to it next (pause, resume). */
        fun <T : Activity> followed(type: Class<T>): ActivityController<T> {
            var next: Intent? = null
            idleUntil {
                next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                // Started intents for other screens are consumed and dropped until one names type.
                next != null && next!!.component?.className == type.name
            }
            return Robolectric.buildActivity(type, next).setup()
        }
    }
}
