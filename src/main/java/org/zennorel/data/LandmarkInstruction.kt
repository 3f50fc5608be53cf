/*
 * Mutable holder for one instruction string with distance, direction, distance to finish and
 * optional Poi; unset numbers default to zero.
 */
package org.zennorel.data

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.pathfinding.model.PathDirectionType

data class LandmarkInstruction(
    var instruction: String, var distance: Float = 0.0f,
    var directionType: PathDirectionType = PathDirectionType.InvalidDirectionType, var distanceToFinish: Float = 0.0f,
    var poi: Poi? = null
) {

}
