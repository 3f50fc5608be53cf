/*
 * Runs Runnables on one daemon thread, either at once or after a delay. After cancel, every new
 * submission is quietly dropped.
 */
package com.brabevel

import android.os.Process
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * One named thread that runs tasks in the order they are given; [priority] is an Android thread
 * priority (android.os.Process).
 */
class TaskExecutor(name: String, priority: Int = Process.THREAD_PRIORITY_DEFAULT) {
    /**
     * With one core thread, tasks run one at a time. The priority is set inside the new thread
     * before it runs, and as a daemon the thread never keeps the process alive.
     */
    private val executor = ScheduledThreadPoolExecutor(1) { runnable ->
        Thread({ Process.setThreadPriority(priority); runnable.run() }, name).apply { isDaemon = true }
    }

    fun execute(runnable: Runnable) {
        // After cancel, this check turns submissions into no-ops instead of rejections.
        if (!executor.isShutdown) executor.execute(runnable)
    }

    fun executeDelayed(delayInMilliseconds: Long, runnable: Runnable) {
        if (!executor.isShutdown) executor.schedule(runnable, delayInMilliseconds, TimeUnit.MILLISECONDS)
    }

    /** Drops the queued tasks; tasks given after this are ignored. */
    fun cancel() {
        // shutdownNow also interrupts a task that is already running.
        executor.shutdownNow()
    }
}
