/*
 * Chains an uncaught-exception logger in front of the handler that was installed before it.
 */
package com.brabevel.core.crashlogging

import android.content.Context
import com.brabevel.core.nativecore.wrappers.Plog

/** Logs an uncaught exception before the handler that was there before takes it. */
class CrashHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Call this once: a second call would store this handler as the previous one, and a crash
     * would then loop.
     */
    fun register() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Plog.e("Crash in ${context.packageName} on ${thread.name}: ${throwable.stackTraceToString()}")
        // Logging comes first, so the line is written before the earlier handler runs; when there
        // was none, nothing else runs.
        previousHandler?.uncaughtException(thread, throwable)
    }
}
