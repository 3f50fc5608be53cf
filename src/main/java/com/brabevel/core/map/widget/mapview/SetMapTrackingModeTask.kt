/*
 * Changes the map's tracking mode in two stages. The tracking-mode handler is updated directly in
 * invoke, while the coordinator, the canvas mode and listener notification go through the
 * fragment's executor. With no coordinator, only the handler changes. Listeners are told only when
 * the coordinator's mode actually differs from the new one.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.execute
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode

internal class SetMapTrackingModeTask(
        private val fragment: PTRMapFragment,
        private val newTrackingMode: MapTrackingMode,
        private val shouldZoomToPosition: Boolean,
        private val zoomScale: Float
) : () -> Unit {

    override fun invoke() {
        fragment.mapTrackingModeHandler?.setCurrentMapTrackingMode(newTrackingMode)
        fragment.mapTrackingModeCoordinator?.let { mapTrackingModeCoordinator ->
            execute(fragment.executor) {
                if (newTrackingMode != MapTrackingMode.NO_TRACKING) {
                    // Entering any tracking mode first sets the canvas to NO_TRACKING, so the
                    // optional slide below happens in that mode and the new mode is applied only
                    // afterwards.
                    fragment.mapCanvas.mapMode = MapTrackingMode.NO_TRACKING
                    if (shouldZoomToPosition) {
                        // No slide happens when no location has been calculated yet.
                        fragment.mapLocationUpdateHandler?.lastCalculatedLocation?.let {
                            fragment.mapCanvas.slideToAndCenterWithScale(it.x, it.y, zoomScale)
                        }
                    }
                }
                // The old mode is read before it is overwritten so that the comparison below can
                // detect a change; for example, switching NO_TRACKING to NO_TRACKING advertises
                // nothing.
                val oldTrackingMode = mapTrackingModeCoordinator.mapTrackingMode
                mapTrackingModeCoordinator.mapTrackingMode = newTrackingMode
                // The canvas mode is taken from the coordinator after assignment, so the canvas
                // and the coordinator end up agreeing.
                fragment.mapCanvas.mapMode = mapTrackingModeCoordinator.mapTrackingMode

                if (oldTrackingMode != newTrackingMode) {
                    fragment.advertise { it.onMapTrackingModeChangedTo(this@SetMapTrackingModeTask.fragment, oldTrackingMode, newTrackingMode) }
                }
            }
        }
    }

}
