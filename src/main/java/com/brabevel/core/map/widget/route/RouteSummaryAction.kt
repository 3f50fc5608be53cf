/*
 * Both actions carry the path session they concern, which may be null. The subclasses differ only
 * in type.
 */
package com.brabevel.core.map.widget.route

import com.brabevel.core.pathfinding.session.PathSession

sealed class RouteSummaryAction(val pathSession: PathSession?) {
    class Navigate(pathSession: PathSession?) : RouteSummaryAction(pathSession)
    class Dismiss(pathSession: PathSession?) : RouteSummaryAction(pathSession)
}
