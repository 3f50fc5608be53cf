/*
 * Closed set of outcomes that a path display reports, so a when over PathUpdate can be exhaustive.
 * PathAborted carries no data and is therefore a single object.
 */
package com.brabevel.core.map.widget.path

import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.positioning.model.Location

sealed class PathUpdate {
    class PathUpdated(val path: Path) : PathUpdate()
    class DestinationReached(val destination: Location) : PathUpdate()
    object PathAborted : PathUpdate()
    class PathFailed(val message: String) : PathUpdate()
    class PathSessionStarted(val pathSession: PathSession) : PathUpdate()
}
