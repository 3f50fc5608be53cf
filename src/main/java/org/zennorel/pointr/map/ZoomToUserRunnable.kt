package org.zennorel.pointr.map

internal class ZoomToUserRunnable(private val outer: LevelChangeObserver) : Runnable {

    override fun run() {
        // Runs on the background scheduler thread.
        outer.controller.zoomToUser()
    }
}
