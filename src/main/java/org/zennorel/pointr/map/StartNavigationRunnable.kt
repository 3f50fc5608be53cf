/*
 * Starts navigation on the UI thread: marks it started, registers the controller for session
 * callbacks, turns tracking on and zooms to the user, attaches the session to the map, then
 * notifies the listener.
 */
package org.zennorel.pointr.map

import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.pathfinding.session.PathSession

internal class StartNavigationRunnable(
    private val fragment: PTRMapFragment,
    private val session: PathSession,
    private val controller: UCHMapController
) : Runnable {
    override fun run() {
        this.controller.navigationStarted = true
        this.session.addListener(this.controller)
        this.controller.startUserTracking()
        this.fragment.currentPathSession = session
        this.controller.listener?.onNavigationStarted(this.session)
    }
}
