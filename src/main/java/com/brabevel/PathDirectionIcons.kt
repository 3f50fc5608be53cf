/*
 * Maps a path step's direction type to a drawable resource.
 */
package com.brabevel

import com.brabevel.core.R
import com.brabevel.core.pathfinding.model.PathDirectionType

object PathDirectionIcons {
    /** The icon of a step that passes no portal. */
    fun getIconRes(directionType: PathDirectionType): Int =
        if (directionType == PathDirectionType.Destination) R.drawable.destination_icon else R.drawable.walk
}
