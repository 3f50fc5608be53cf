/*
 * Converts between latitude and longitude and a facility's unit map coordinates by straight-line
 * interpolation between the configured corners. The corners are read through the running
 * instance's configuration manager each time.
 */
package com.brabevel.core.util

import com.brabevel.core.configuration.FacilityConfiguration
import com.brabevel.core.dataaccess.models.geofence.LatLon
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Facility

/**
 * A facility's map coordinates run from 0 to 1 across its width (x, west to east) and height
 * (y, north to south), between the corner coordinates of its configuration.
 */
object GeometryUtils {
    @JvmStatic
    fun getPointrCoordinatesFromLatLngForFacility(latLon: LatLon, facility: Facility): Point2D {
        // Without a configuration, the forward mapping returns the origin (0, 0), while the
        // reverse returns null.
        val corners = cornersOf(facility) ?: return Point2D(0f, 0f)
        // Example: with corners at longitude 10 and 12 and latitude 50 (top) and 48 (bottom), the
        // point (49.5, 11) gives x = (11 - 10) / 2 = 0.5 and y = (50 - 49.5) / 2 = 0.25. Points
        // outside the corners give values below 0 or above 1.
        return Point2D(
            ((latLon.longitude - corners.longitudeTopLeft) / (corners.longitudeTopRight - corners.longitudeTopLeft)).toFloat(),
            ((corners.latitudeTopLeft - latLon.latitude) / (corners.latitudeTopLeft - corners.latitudeBottomLeft)).toFloat()
        )
    }

    @JvmStatic
    fun getLatLngFromPointrCoordinatesForFacility(point: Point2D, facility: Facility): LatLon? {
        val corners = cornersOf(facility) ?: return null
        // Inverse of the above: (0.5, 0.25) maps back to latitude 50 - 0.25 * 2 = 49.5 and
        // longitude 10 + 0.5 * 2 = 11.
        return LatLon(
            corners.latitudeTopLeft - point.y.toDouble() * (corners.latitudeTopLeft - corners.latitudeBottomLeft),
            corners.longitudeTopLeft + point.x.toDouble() * (corners.longitudeTopRight - corners.longitudeTopLeft)
        )
    }

    private fun cornersOf(facility: Facility): FacilityConfiguration? =
        Pointr.getPointr()?.configurationManager?.getConfiguration(facility.internalIdentifier)?.facilityConfiguration
}
