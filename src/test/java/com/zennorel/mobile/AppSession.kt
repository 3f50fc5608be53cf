package com.zennorel.mobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.zennorel.mobile.models.WebServer
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import stubs.server.AppServer
import stubs.server.PortalServer

/**
 * The app's tests run from its own start (ZennoRelApplication) against both stand-ins: the saved
 * environment override, read from the app stand-in's phonebook as EpicEnvironmentActivity reads
 * it, points the app and the SDK at them.
 */
class AppSession {
    val portal: PortalServer = PortalServer.start(0)
    val app: AppServer = AppServer.start(0, portal.url())

    init {
        portal.appUrl = app.url()
        // Retrofit hands its replies to Android's main thread only where it sees Android's VM, as
        // on a device; under Robolectric it is told so while its platform is chosen.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // Android installs the manifest's providers before the app starts; Robolectric leaves it to the test
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        var servers: List<WebServer>? = null
        val override = EpicEnvironmentOverrideService()
        override.processPhonebook(app.url() + "/phonebook.xml") { _, found -> servers = found }
        idleUntil { servers != null }
        override.saveWebServer(servers!!.first())
        override.savePhonebookUrl(app.url() + "/phonebook.xml")
    }

    fun stop() {
        app.stop()
        portal.stop()
    }

    companion object {
        /** Runs the main looper (and lets the network answer) until the condition holds, for up to 20 s. */
        fun idleUntil(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        /** The activity the app started next, created and shown as Android would. */
        fun <T : Activity> follow(type: Class<T>): T = followed(type).get()

        /** The same, with its controller for what Android does to it next (pause, resume). */
        fun <T : Activity> followed(type: Class<T>): ActivityController<T> {
            var next: Intent? = null
            idleUntil {
                next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                next != null && next!!.component?.className == type.name
            }
            return Robolectric.buildActivity(type, next).setup()
        }
    }
}
