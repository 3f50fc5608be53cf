/*
 * Holds a scanner's fixed timing and foreground settings. Instances are only made through the
 * static create factory, which Java can call as GeofenceScanner.create.
 */
package com.brabevel

import android.content.Context

/** Scans for the venue's beacons, in periods that differ in the foreground and background. */
class GeofenceScanner private constructor(
    private val context: Context,
    val scanPeriod: Int,
    val betweenScanPeriod: Int,
    val isForeground: Boolean,
    private val appUsageHandler: AppUsageHandler
) {
    /**
     * The constructor is private, so this factory is the only way to build a scanner.
     */
    companion object {
        @JvmStatic
        fun create(context: Context, scanPeriod: Int, betweenScanPeriod: Int, isForeground: Boolean, appUsageHandler: AppUsageHandler) =
            GeofenceScanner(context, scanPeriod, betweenScanPeriod, isForeground, appUsageHandler)
    }
}
