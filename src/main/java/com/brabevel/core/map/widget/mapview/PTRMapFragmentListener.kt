/*
 * Callback interface for what happens on a map fragment, from level and data changes to gestures
 * and the actions taken on the views laid over the map. Every method has an empty default body, so
 * an implementer overrides only the events it needs. Most calls pass the reporting fragment first,
 * so one listener can serve several maps.
 */
package com.brabevel.core.map.widget.mapview

import android.view.MotionEvent
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent
import com.brabevel.core.map.widget.route.RouteHeaderView
import com.brabevel.core.poi.models.PoiContainer

/** What happens on the map; each call comes on the main thread. */
interface PTRMapFragmentListener {
    fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {}

    fun onAllLevelPoisLoaded(venue: Venue) {}

    fun onMapSingleTapped(mapFragment: PTRMapFragment, event: MotionEvent) {}

    /**
     * Both the old and the new mode are passed, so a listener can react to a specific change
     * without keeping its own copy of the mode.
     */
    fun onMapTrackingModeChangedTo(mapFragment: PTRMapFragment, previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) {}

    fun onScroll(mapFragment: PTRMapFragment, firstEvent: MotionEvent, finalEvent: MotionEvent, velocityX: Float, velocityY: Float) {}

    fun onZoom(mapFragment: PTRMapFragment, scaleFactor: Float) {}

    /**
     * The container is nullable, so a handler cannot count on having the point with every event.
     */
    fun onPoiDetailViewEvent(mapFragment: PTRMapFragment, event: PoiDetailViewEvent, view: PoiContainer?) {}

    fun onRouteHeaderViewEvent(mapFragment: PTRMapFragment, event: RouteHeaderView.Event, view: RouteHeaderView) {}
}
