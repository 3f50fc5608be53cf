/*
 * Runs the app from its launcher intent through each screen it starts, saving a drawing and the
 * visible texts of each one. The loop builds each activity from the intent the previous one
 * started, signs in once on the login screen, reads through what's new and stops at MainActivity.
 * It runs only when the start system property is set, and the finally block always stops the
 * session. write numbers files from the shown counter, so the names follow the order in which
 * screens were reached.
 */
package com.zennorel.mobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.activities.WhatsNewActivity
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): both stand-ins started and the environment override set to them
 * (AppSession), the manifest's launcher activity launched, and each screen the app opens followed:
 * the splash, the login, then (signed in as jdoe) what's new if shown and the main screen. Each
 * screen reached is written to target/screens/N-Name.png with its texts in N-Name.txt.
 * Run: mvn -B -o test -Dtest=StartApp -Dstart=true
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ZennoRelApplication::class, qualifiers = "w411dp-h731dp-xhdpi")
class StartApp {
    private val out = File("target/screens")
    /**
     * Incremented before use, so the first files are numbered 1.
     */
    private var shown = 0

    @Test
    fun start() {
        // assumeTrue marks the test as skipped, not failed, in ordinary runs.
        assumeTrue(System.getProperty("start") != null)
        out.mkdirs()
        val session = AppSession()
        try {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val launcher = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
            // Class.forName on the intent's component builds whatever activity the manifest
            // launches, with the launcher intent attached.
            var screen: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
            // Keeps a second appearance of the login screen from signing in again; the loop then
            // just waits for the next start.
            var signedIn = false
            while (true) {
                write(screen)
                // MainActivity is written before the loop stops, so it is the last file.
                if (screen is MainActivity) break
                if (screen is LoginActivity && !signedIn) {
                    AppSession.signIn(screen, "jdoe", "Sunny-Day-42")
                    signedIn = true
                }
                if (screen is WhatsNewActivity) AppSession.readWhatsNew(screen)
                var next: Intent? = null
                // next is set inside the lambda because the wait returns nothing; each poll takes
                // one start off the queue.
                AppSession.idleUntil { next = app.nextStartedActivity; next != null }
                screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
            }
        } finally {
            session.stop()
        }
    }

    /** The screen as drawn, and its texts, after the main looper has run a moment. */
    private fun write(screen: Activity) {
        // A condition true at once, used only to let queued main-looper work run before drawing.
        AppSession.idleUntil { true }
        val name = "${++shown}-${screen.javaClass.simpleName}"
        val decor = screen.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the decor view has not
        // been measured.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun collect(view: View) {
            // A view that is not VISIBLE is skipped with its whole subtree.
            if (view.visibility != View.VISIBLE) return
            // Texts are collected depth-first, each parent before its children.
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(decor)
        File(out, "$name.txt").writeText(texts.joinToString("\n"))
        println("screen ${screen.javaClass.name} -> ${File(out, "$name.png").absolutePath}")
    }
}
