/*
 * Each handler method passes its mode to the fragment's setMapTrackingMode with the default
 * no-zoom arguments; the methods are open so a subclass can change the rules.
 */
package com.brabevel.core.map.widget.maptrackingmode

import com.brabevel.core.map.widget.mapview.PTRMapFragment

/**
 * Decides the tracking mode on map events: a scroll or a highlighted point stops following the
 * user, a path being followed starts it.
 */
open class PTRMapTrackingModeHandler(private val mapFragment: PTRMapFragment) {
    /**
     * A copy of the mode kept apart from the fragment's coordinator; it changes only through
     * setCurrentMapTrackingMode.
     */
    var currentMapTrackingMode = MapTrackingMode.NO_TRACKING
        private set

    open fun handleMapScroll() = mapFragment.setMapTrackingMode(MapTrackingMode.NO_TRACKING)

    open fun handlePoiHighlighted() = mapFragment.setMapTrackingMode(MapTrackingMode.NO_TRACKING)

    open fun handlePathFindingStarted() = mapFragment.setMapTrackingMode(MapTrackingMode.TRACKING)

    open fun handlePathFindingStopped() = mapFragment.setMapTrackingMode(MapTrackingMode.NO_TRACKING)

    fun setCurrentMapTrackingMode(mode: MapTrackingMode) {
        currentMapTrackingMode = mode
    }
}
