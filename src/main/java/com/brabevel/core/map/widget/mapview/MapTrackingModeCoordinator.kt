/*
 * The fragment reads this as its mode, and falls back to NO_TRACKING when it is absent.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode

/** The tracking mode the map is in. */
internal class MapTrackingModeCoordinator {
    @Volatile
    var mapTrackingMode = MapTrackingMode.NO_TRACKING
}
