/*
 * Event-name strings for wayfinding logs, all prefixed "Wayfinding."; three separate route-start
 * names distinguish indoor, driving and unmapped driving.
 */
package org.zennorel.data

object LoggingEventNames {
    const val SURVEY = "Wayfinding.Survey"
    const val ROUTE_COMPLETE = "Wayfinding.RouteComplete"
    const val ROUTE_STARTED_INDOOR = "Wayfinding.RouteStartedIndoorUCH"
    const val ROUTE_STARTED_DRIVING = "Wayfinding.RouteStartedDrivingUCH"
    const val ROUTE_STARTED_DRIVING_UNMAPPED = "Wayfinding.RouteStartedDrivingUnmapped"
}
