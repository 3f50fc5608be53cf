/*
 * Wraps Kotlin lambdas into Runnables for a TaskExecutor, for plain, queued and main-thread runs.
 * All the work still goes through the executor's single thread first.
 */
package com.brabevel

import android.os.Handler
import android.os.Looper

object ExecutorRunner {
    fun execute(executor: TaskExecutor, block: () -> Unit) {
        executor.execute(Runnable(block))
    }

    /** Queues the block behind what the executor already holds. */
    fun executeLater(executor: TaskExecutor, block: () -> Unit) {
        // A zero delay still passes through the scheduler's queue, so the block is not run inline.
        executor.executeDelayed(0, Runnable(block))
    }

    /** Runs the block on the main thread, after the executor's queued tasks. */
    fun runOnMainThread(executor: TaskExecutor, block: () -> Unit) {
        // A new main-looper Handler is made for each call.
        executor.execute { Handler(Looper.getMainLooper()).post(block) }
    }

    /**
     * This is the same as execute.
     */
    fun runInBackground(executor: TaskExecutor, block: () -> Unit) {
        executor.execute(Runnable(block))
    }
}
