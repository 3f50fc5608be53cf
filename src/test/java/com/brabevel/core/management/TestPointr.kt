/*
 * Shared helpers for the SDK tests. startPointr builds a fresh Pointr singleton with placeholder
 * keys and starts it. runningPointr then forces the RUNNING state through a private setter, so the
 * content-dependent tests can run despite the failed licence check. waitFor polls a condition
 * while draining the main looper, since some results are posted there.
 */
package com.brabevel.core.management

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.brabevel.core.management.models.LicenseKeyMap
import com.brabevel.core.management.models.PointrEnvironment
import com.brabevel.core.nativecore.wrappers.Plog
import org.robolectric.Shadows.shadowOf

/** The licence keys the wayfinding module hands in: placeholders, as in its PointrManager. */
val placeholderKeys = mapOf(
    PointrEnvironment.DEV to "YOUR_POINTR_DEV_LICENSE_KEY",
    PointrEnvironment.QA to "YOUR_POINTR_QA_LICENSE_KEY",
    PointrEnvironment.PROD to "YOUR_POINTR_PROD_LICENSE_KEY"
)

/** A new SDK, set up and started as the app does: its licence check fails. */
fun startPointr(): Pointr {
    // Clearing the singleton makes every test build its own SDK instead of reusing the previous
    // test's.
    Pointr.instance = null
    Pointr.with(RuntimeEnvironment.getApplication(), LicenseKeyMap(placeholderKeys), PointrEnvironment.PROD, Plog.LogLevel.VERBOSE)
    return Pointr.getPointr().also { it.start() }
}

/** Behind the licence check: the test moves the SDK to RUNNING through the native callback. */
fun runningPointr(): Pointr = startPointr().also {
    // setState is private and takes the state's int value, so the test reaches it by reflection
    // with RUNNING's getVal().
    Pointr::class.java.getDeclaredMethod("setState", Int::class.java).apply { isAccessible = true }
        .invoke(it, Pointr.State.RUNNING.getVal())
}

/** Lets the main looper and the background executors run until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    // about ten seconds counted in sleeps: System's clock is Robolectric's, standing still, in these instrumented classes
    for (i in 0 until 1000) {
        if (condition()) return
        // Runs the tasks posted to the main looper, which Robolectric otherwise leaves queued.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // One last check after the loop throws IllegalStateException("timed out") if the condition
    // still fails.
    check(condition()) { "timed out" }
}
