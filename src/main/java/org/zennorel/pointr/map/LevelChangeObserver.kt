/*
 * Level-load callbacks are turned into a delayed zoom: each completed level load schedules a zoom
 * to the user on the controller's background scheduler.
 */
package org.zennorel.pointr.map

import com.brabevel.core.management.models.Level

import java.util.concurrent.TimeUnit

import org.zennorel.pointr.map.UCHMapController.MapWidgetLevelObserver

/**
 * Zooms to the user shortly after the new level has loaded.
 */
internal class LevelChangeObserver(val controller: UCHMapController) : MapWidgetLevelObserver {
    override fun onMapLevelLoadComplete(level: Level) {
        // The 300 ms wait runs on the scheduler, not the callback, so repeated level loads queue
        // one zoom each.
        controller.backgroundScheduledThread.schedule(
                LevelChangeZoomRunnable(this@LevelChangeObserver),
                300,
                TimeUnit.MILLISECONDS
        )
    }
}

internal class LevelChangeZoomRunnable(private val outer: LevelChangeObserver) : Runnable {

    override fun run() {
        outer.controller.zoomToUser()
    }
}
