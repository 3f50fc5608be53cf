/*
 * Adds to MapDrawable the line's points, a minimum and maximum ZoomLevel, and flags for
 * interaction and rotation.
 */
package com.brabevel.core.map.ui

import com.brabevel.core.dataaccess.models.poi.ZoomLevel
import com.brabevel.core.positioning.model.Location

/** A line through points, drawn on the map. */
interface LineMapDrawable : MapDrawable {
    val pointsArray: List<Location>
    val minZoomLevel: ZoomLevel
    val maxZoomLevel: ZoomLevel
    val isInteractive: Boolean
    val isRotatable: Boolean
}
