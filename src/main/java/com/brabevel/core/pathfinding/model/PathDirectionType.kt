/*
 * The kinds of step a PathDirection gives. Its isPortalType groups the four portal kinds.
 */
package com.brabevel.core.pathfinding.model

enum class PathDirectionType {
    InvalidDirectionType, GoStraight, RotateBack, RotateLeft, RotateRight, TurnLeft, TurnRight, TurnSlightlyLeft,
    TurnSlightlyRight, UpwardPortal, DownwardPortal, SameLevelPortal, InterFacilityPortal, Destination
}
