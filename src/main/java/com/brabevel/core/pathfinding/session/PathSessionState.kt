/*
 * getStateFromOrdinal indexes values(): 0 gives Init, 5 gives Failed, and any other value throws.
 */
package com.brabevel.core.pathfinding.session

enum class PathSessionState {
    Init, Active, Arrived, Faded, Aborted, Failed;

    companion object {
        @JvmStatic
        fun getStateFromOrdinal(ordinal: Int): PathSessionState = values()[ordinal]
    }
}
