/*
 * Handles the route summary sheet's Navigate and Dismiss actions for a map fragment that is held
 * only by weak reference, so this handler never keeps the fragment alive. Navigate closes the
 * sheet and hands the action's path session to the map unless the map already runs one. Dismiss
 * closes the sheet and aborts the action's session only when the map has no session.
 * onPathDisplayed does nothing.
 */
package com.brabevel.core.map.widget.route

import com.brabevel.TaskExecutor
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import java.lang.ref.WeakReference

open class DefaultRouteSummaryFragmentHandler(mapFragment: PTRMapFragment) : PTRRouteSummaryFragmentListener {

    private val mapViewFragment: WeakReference<PTRMapFragment> = WeakReference(mapFragment)

    private val executor = TaskExecutor(DefaultRouteSummaryFragmentHandler::class.toString())

    internal fun cancelExecutor() {
        executor.cancel()
    }

    override fun onRouteSummaryViewAction(action: RouteSummaryAction, routeSummaryFragment: PTRRouteSummaryFragment) {
        when (action) {
            is RouteSummaryAction.Navigate -> {
                routeSummaryFragment.dismiss()

                // a session is already running
                mapViewFragment.get()?.currentPathSession?.let { return }

                // Reached when the map has no session or the fragment has been collected; in the
                // collected case the assignment below is a no-op too.
                if (action.pathSession == null) {
                    Plog.v("PathSession is null, can't start path session")
                } else {
                    // start session
                    mapViewFragment.get()?.currentPathSession = action.pathSession
                }
            }
            is RouteSummaryAction.Dismiss -> {
                Plog.v("RouteSummaryFragment dismissed")
                routeSummaryFragment.dismiss()

                // abort the pending session unless the map already runs one
                mapViewFragment.get()?.currentPathSession ?: action.pathSession?.abort()
            }
        }
    }


    override fun onPathDisplayed(path: Path) {
    }

}
