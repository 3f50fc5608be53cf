/*
 * Holds a coordinate pair with value equality and copy support.
 */
package com.brabevel.core.dataaccess.models.geofence

data class LatLon(val latitude: Double, val longitude: Double)
