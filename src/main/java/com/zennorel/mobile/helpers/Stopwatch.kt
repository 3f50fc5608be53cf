/*
 * Measures wall time on the uptime clock in milliseconds. start() returns the instance, so
 * creation and starting can be chained.
 */
package com.zennorel.mobile.helpers

import android.os.SystemClock

class Stopwatch {
    private var startTime: Long = 0
    private var endTime: Long = 0

    fun start(): Stopwatch {
        startTime = SystemClock.uptimeMillis()
        return this
    }

    fun stop() {
        endTime = SystemClock.uptimeMillis()
    }

    fun elapsed(): Long {
        // An endTime of 0 means stop() hasn't been called, so elapsed() reads the watch as still
        // running against the current uptime.
        val endTimeTmp = if (endTime == (0).toLong()) SystemClock.uptimeMillis() else endTime
        return endTimeTmp - startTime
    }

    val display: String get() {
        // For example, 1500 ms renders as "[elapsed 1.5 sec]".
        return "[elapsed " + (elapsed().toDouble() / 1000.0) + " sec]"
    }
}
