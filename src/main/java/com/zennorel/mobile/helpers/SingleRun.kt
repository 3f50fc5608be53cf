package com.zennorel.mobile.helpers

import android.os.SystemClock
import java.util.Timer
import java.util.TimerTask

/**
 * Single Run class can be used to limit callbacks to one execution, protecting against
 * duplicate calls when the action might be initiated from multiple sending sources
 */
class SingleRun(val maxLockTimeMs: Long = (10 * 1000)) {
    /**
     * Uptime deadline in milliseconds until which the lock holds; 0 means unlocked.
     */
    private var _rerunLock: Long = 0

    /**
     * The lock expires by itself after maxLockTimeMs, so an action that never unlocks blocks
     * reruns for at most that long.
     */
    var locked : Boolean
        get() = (_rerunLock > SystemClock.uptimeMillis())
        set(value) {
            _rerunLock =
                if (value)
                    // Uptime does not jump with wall-clock changes, so the deadline cannot be
                    // moved by the user changing the time.
                    SystemClock.uptimeMillis() + maxLockTimeMs
                else
                    0
        }

    /**
     * The check and set are not atomic, so this only guards against repeat calls on the same
     * thread.
     */
    fun start(action: (SingleRun)->Unit) {
        if (!locked) {
            locked = true
            action(this)
        }
    }

    fun startAsync(action: (SingleRun)->Unit) {
        if (!locked) {
            locked = true
            // A non-daemon Timer thread is created per call; the action runs on it, not on the
            // calling thread.
            val timer = Timer("SingleRun", false)
            val timerTask = object: TimerTask() {
                override fun run() {
                    action(this@SingleRun)
                }
            }

            // Schedule single call execution, 10 milliseconds in the future
            timer.schedule(timerTask, 10)
        }
    }
}
