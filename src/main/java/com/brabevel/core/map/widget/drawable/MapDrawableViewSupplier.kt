/*
 * MapDrawableHandler asks again on every redraw, passing HIGHLIGHTED for marked identifiers and
 * NORMAL otherwise, and places the result as a marker or a path.
 */
package com.brabevel.core.map.widget.drawable

import android.view.View
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.qozix.tileview.paths.BasicPathView

/** Makes the view that shows a drawable on the map; null shows nothing. */
interface MapDrawableViewSupplier {
    /**
     * A point view gets a click listener set over any it had.
     */
    fun viewForMapDrawable(drawable: MapDrawable, state: MapDrawableState?): View?

    fun lineViewForMapDrawable(drawable: LineMapDrawable, state: MapDrawableState?): BasicPathView.CustomDrawablePath?

    fun viewForRegionMapDrawable(drawable: MapDrawable, state: MapDrawableState?): BasicPathView.CustomDrawablePath?
}
