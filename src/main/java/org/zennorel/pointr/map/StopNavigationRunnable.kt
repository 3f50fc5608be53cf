/*
 * Ends navigation on the UI thread: detaches the controller from the session the map holds, resets
 * the veer-off baseline and initial-distance flag for the next route, removes the session, then
 * notifies.
 */
package org.zennorel.pointr.map

import com.brabevel.core.map.widget.mapview.PTRMapFragment

internal class StopNavigationRunnable(
    private val fragment: PTRMapFragment,
    private val controller: UCHMapController
) : Runnable {
    override fun run() {
        fragment.currentPathSession?.removeListener(controller)
        controller.veeredOffDistance = Float.MIN_VALUE
        controller.initialDistanceCalculated = false
        controller.navigationStarted = false
        fragment.removeCurrentPathSession()
        controller.listener?.onNavigationStopped()
    }
}
