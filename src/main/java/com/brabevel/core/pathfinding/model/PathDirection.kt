/*
 * Holds one step's instruction, node kind, place, onward distance and display text as read-only
 * values.
 */
package com.brabevel.core.pathfinding.model

import com.brabevel.core.positioning.model.Location

/**
 * One step of a path: what to do at [location], and how far to walk from there to the next step.
 */
class PathDirection(
    val directionType: PathDirectionType,
    val nodeType: NodeType,
    val location: Location,
    val distanceInMeters: Float,
    val message: String
) {
    /**
     * True only for the four portal direction types; every other type gives false.
     */
    val isPortalType: Boolean
        get() = directionType == PathDirectionType.UpwardPortal || directionType == PathDirectionType.DownwardPortal ||
            directionType == PathDirectionType.SameLevelPortal || directionType == PathDirectionType.InterFacilityPortal
}
