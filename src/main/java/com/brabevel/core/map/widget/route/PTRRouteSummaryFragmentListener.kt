/*
 * Told of actions on the route summary, with the fragment that raised them, and of each path
 * shown.
 */
package com.brabevel.core.map.widget.route

import com.brabevel.core.pathfinding.model.Path

interface PTRRouteSummaryFragmentListener {
    fun onRouteSummaryViewAction(action: RouteSummaryAction, routeSummaryFragment: PTRRouteSummaryFragment)

    fun onPathDisplayed(path: Path)
}
