/*
 * Holds a position in level fractions that PinJoystickView steps move and that stays within 0 to 1
 * on both axes. Each move converts the position to latitude and longitude for the facility of the
 * level on show and hands a synthetic Location to the location data supplier.
 */
package com.brabevel.core.map.ui.internal

import android.content.Context
import android.location.Location
import android.widget.RelativeLayout
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.widget.mapview.MapDataHandler
import com.brabevel.core.util.GeometryUtils
import com.brabevel.core.util.Point2D

/**
 * Debug control: its joystick moves a made-up GPS position over the level on show, starting at
 * the middle, and feeds it to the positioning.
 */
class PinControlView(context: Context) : RelativeLayout(context) {
    private var mapDataHandler: MapDataHandler? = null
    private var position = Point2D(0.5f, 0.5f)

    init {
        addView(PinJoystickView(context) { dx, dy -> move(dx, dy) })
    }

    fun setMapDataHandler(handler: MapDataHandler) {
        mapDataHandler = handler
    }

    private fun move(dx: Float, dy: Float) {
        // With no handler or no facility the step is dropped and the position stays unchanged.
        val facility = mapDataHandler?.level?.facility ?: return
        // Each axis is clamped on its own: starting from 0.5, about fifty 0.01 steps reach an
        // edge, and further presses stay at 1.
        position = Point2D((position.x + dx).coerceIn(0f, 1f), (position.y + dy).coerceIn(0f, 1f))
        val latLon = GeometryUtils.getLatLngFromPointrCoordinatesForFacility(position, facility) ?: return
        Pointr.getPointr()?.locationStreamHub?.locationDataSupplierImpl?.processLocation(Location("joystick").apply {
            latitude = latLon.latitude
            longitude = latLon.longitude
            accuracy = 3f
            time = System.currentTimeMillis()
        })
    }
}
