/*
 * These are data classes, so a DistanceNode equals another with the same distance, while a
 * PathNode compares its PathDirection with that class's equals.
 */
package com.brabevel.core.map.widget.route

import com.brabevel.core.pathfinding.model.PathDirection

/** A row of the route summary: a step, or the distance walked to the next one. */
sealed class RouteStepNode {
    data class PathNode(val pathDirection: PathDirection) : RouteStepNode()
    data class DistanceNode(val distanceInMeters: Float) : RouteStepNode()
}
