/*
 * Receives taps on map drawables; a point click passes the state its view was built with, and that
 * state stays until the drawable is shown again.
 */
package com.brabevel.core.map.widget.drawable

import android.view.View
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.qozix.tileview.paths.BasicPathView

interface MapDrawableEventHandler {
    fun onMapDrawableClick(mapDrawable: MapDrawable, view: View, mapDrawableState: MapDrawableState)

    fun onMapLineDrawableClick(lineMapDrawable: LineMapDrawable, path: BasicPathView.CustomDrawablePath)

    fun onMapRegionDrawableClick(mapDrawable: MapDrawable, view: View)
}
