/*
 * Adds the selected poi to the map fragment as a drawable and refreshes it, doing nothing while no
 * map fragment exists.
 */
package org.zennorel.pointr.map

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.MapDrawable

internal class PoiDrawableRunnable(private val outer: PoiChangeObserver<*>, private val poi: Poi) : Runnable {


    override fun run() {
        val mapDrawable = poi as MapDrawable
        outer.outer.controller.mapWidget.mapFragment?.addMapDrawable(mapDrawable)
        outer.outer.controller.mapWidget.mapFragment?.refreshMapDrawable(mapDrawable)
    }
}
