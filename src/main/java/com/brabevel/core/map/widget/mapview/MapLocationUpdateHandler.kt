/*
 * Receives locations from the supplier and hands the drawing to the fragment's executor, so it
 * runs in order with other drawable work.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.widget.location.LocationSupplier
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.execute

/**
 * Shows the user's dot at each position on the level on show, and keeps the map on it while the
 * map follows the user.
 */
internal class MapLocationUpdateHandler(private val fragment: PTRMapFragment) : LocationSupplier.Listener {
    /**
     * Stored before the level check, so it holds the last valid location even when that location
     * is on another level.
     */
    @Volatile
    var lastCalculatedLocation: CalculatedLocation? = null
        private set

    override fun onLocationSupplierCalculatedLocation(calculatedLocation: CalculatedLocation) {
        if (!calculatedLocation.isValid()) return
        lastCalculatedLocation = calculatedLocation
        execute(fragment.executor) {
            val handler = fragment.mapDrawableHandler ?: return@execute
            // A location on another level removes the pin instead of moving it.
            if (calculatedLocation.level != fragment.currentLevel) {
                handler.hideUserPosition()
                return@execute
            }
            // The fixed identifier makes each new pin replace the last one.
            handler.addMapDrawable(UserPin(calculatedLocation.x, calculatedLocation.y))
            if (fragment.currentMapTrackingMode == MapTrackingMode.TRACKING) {
                // While following, the map is scrolled to centre on the location.
                fragment.mapCanvas.scrollTo(calculatedLocation.x, calculatedLocation.y, true, true)
            }
        }
    }

    class UserPin(override val x: Float, override val y: Float) : MapDrawable {
        override val identifier = USER_PIN_KEY
    }

    companion object {
        const val USER_PIN_KEY = "userPinDrawableKey"
    }
}
