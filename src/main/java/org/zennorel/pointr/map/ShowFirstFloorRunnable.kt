/*
 * Loads the given level after its delay only if tracking still has not started, so a delayed
 * switch yields to tracking.
 */
package org.zennorel.pointr.map

import android.util.Log

import com.brabevel.core.management.models.Level

internal class ShowFirstFloorRunnable(private val level: Level, private val outer: FirstFloorObserver) : Runnable {

    override fun run() {
        if (!outer.controller.isTracking()) {
            Log.e(outer.controller.TAG, "loadAndSetSync: will load  ${level.index}")
            outer.controller.mapWidget.loadAndSet(level)
        }
    }
}
