/*
 * Key strings for logged properties: timestamp, survey feedback and rating, start and end
 * coordinates, end-point name and POI id, and route time.
 */
package org.zennorel.data

object LoggingProperties {
    const val DATETIME = "datetime"
    const val FEEDBACK = "feedback"
    const val RATING = "rating"
    const val ENDPOINT_LAT = "endPointLat"
    const val ENDPOINT_LONG = "endPointLon"
    const val ENDPOINT_NAME = "endPointName"
    const val ENDPOINT_POI_ID = "endPointPoiID"
    const val STARTING_LAT = "startingPointLat"
    const val STARTING_LONG = "startingPointLon"
    const val ROUTE_TIME = "routeTime"
}
