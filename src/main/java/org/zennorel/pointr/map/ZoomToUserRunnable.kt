/*
 * Loads the user's level into the widget, then zooms the given fragment to the user's location and
 * tells the controller zooming is finished.
 */
package org.zennorel.pointr.map

import android.util.Log
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.positioning.model.CalculatedLocation

internal class ZoomToUserRunnable(
    private val fragment: PTRMapFragment,
    private val userLocation: CalculatedLocation,
    private val controller: UCHMapController
) : Runnable {
    override fun run() {
        var isSameLevel = true
        // The `!!` throws if the location has no level, before any loading or zooming happens.
        with(controller) { mapWidget.loadAndSetSync(
            userLocation.level!!,
            object : UCHMapController.MapWidgetLevelObserver {
                override fun onMapLevelLoadComplete(level: Level) {
                    if (level == userLocation.level) {
                        isSameLevel = true
                    }
                }
            }) }

        // Only this check can clear the flag. For example, a user on level 3 while the widget
        // still shows level 2 is logged, but zooming still proceeds.
        if (userLocation.level != controller.mapWidget.currentLevel) {
            isSameLevel = false
        }

        // The level load is synchronous, so the callback has already run; log once if the level still differs.
        if (!isSameLevel) {
            Log.e(controller.TAG,"zoomToUser: user level not loaded")
        }

        this.fragment.zoomTo(userLocation)
        // Reached after every zoom, whether or not the levels matched.
        controller.finishedZooming()
    }
}
