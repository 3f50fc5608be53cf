/*
 * In TRACKING the map scrolls to each new user location.
 */
package com.brabevel.core.map.widget.maptrackingmode

/** Whether the map follows the user's position. */
enum class MapTrackingMode {
    NO_TRACKING, TRACKING
}
