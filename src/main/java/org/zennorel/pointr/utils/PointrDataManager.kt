/*
 * Bridges the Pointr SDK to one Listener. On resume it registers with the data, position and
 * geofence managers, and on pause it removes itself, so callbacks arrive only between those
 * lifecycle events. Venue readiness and completion become onDataLoaded. Every position update is
 * forwarded after isInsideVenue is checked against the facility's longitude/latitude rectangle,
 * which is read lazily from configuration. Geofence trigger POIs and enter/exit events become
 * onTriggerNotification.
 */
package org.zennorel.pointr.utils

import android.graphics.RectF
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.brabevel.core.dataaccess.models.DataType
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes

class PointrDataManager : LifecycleObserver, DataManager.Listener, PositionManager.Listener,
    GeofenceManager.Listener {

    /**
     * Facility bounds, with longitude as x and latitude as y. The value is null until a
     * configuration is found and is not replaced afterwards.
     */
    private var latLongRect: RectF? = null
    /**
     * Keeps its last value when a location is null or not GPS-valid, and stays false until the
     * bounds are loaded.
     */
    var isInsideVenue: Boolean = false
        private set

    var listener: Listener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        subscribe()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        unsubscribe()
    }

    /**
     * Each registration is skipped without error when the Pointr instance or that manager is null.
     */
    private fun subscribe() {
        Pointr.getPointr()?.dataManager?.addListener(this)
        Pointr.getPointr()?.positionManager?.addListener(this)
        Pointr.getPointr()?.geofenceManager?.addListener(this)
        Log.e("PointrDataManager", "subscribing")
    }

    private fun unsubscribe() {
        Log.e("PointrDataManager", "unsubscribing")
        Pointr.getPointr()?.dataManager?.removeListener(this)
        Pointr.getPointr()?.positionManager?.removeListener(this)
        Pointr.getPointr()?.geofenceManager?.removeListener(this)
    }

    override fun onDataManagerBeginProcessingDataForVenue(
        venue: Venue,
        dataType: DataType?,
        isOnline: Boolean
    ) {
    }

    override fun onDataManagerBeginProcessingMapUpdateForVenue(
        venue: Venue,
        facility: Facility,
        level: Level,
        dataType: DataType?,
        isOnline: Boolean
    ) {
    }

    /**
     * Notifies the listener even when success is false. The listener can therefore get
     * onDataLoaded from both this callback and onDataManagerReadyForVenue.
     */
    override fun onDataManagerCompleteAllForVenue(
        venue: Venue,
        success: Boolean,
        isOnline: Boolean,
        errors: List<ErrorMessage>?
    ) {
        Log.e(
            "PointrDataManager",
            "completed all for venue ${venue.internalIdentifier}, success: ${success}, online: ${isOnline}"
        )
        listener?.onDataLoaded(venue)
    }

    override fun onDataManagerEndProcessingDataForVenue(
        venue: Venue,
        dataType: DataType?,
        success: Boolean,
        isOnline: Boolean,
        errors: List<ErrorMessage>?
    ) {
    }

    override fun onDataManagerEndProcessingMapUpdateForVenue(
        venue: Venue,
        facility: Facility,
        level: Level,
        dataType: DataType?,
        success: Boolean,
        isOnline: Boolean,
        errors: List<ErrorMessage>?
    ) {
    }

    override fun onDataManagerReadyForVenue(venue: Venue) {
        // A venue whose identifier equals INVALID_VENUE is only logged and is not passed on.
        if (venue.internalIdentifier == PositioningTypes.INVALID_VENUE) {
            Log.e("PointrDataManager", "onDataManagerReadyForVenue was called with invalid venue")
        } else {
            Log.e("PointrDataManager", "onDataManagerReadyForVenue for ${venue.internalIdentifier}")
            listener?.onDataLoaded(venue)
        }
    }

    override fun onDataManagerStartDataManagementForVenue(venue: Venue, isOnline: Boolean) {
    }

    override fun onPositionManagerCalculatedLocation(location: CalculatedLocation?) {
        latLongRect?.run {
            // RectF.contains checks left <= x < right and top <= y < bottom. With longitudes 10 to
            // 11 and latitudes 50 to 51, a fix at 10.5, 50.5 sets true, and a fix at 11.0, 50.5
            // sets false because the right edge is excluded.
            location?.takeIf { it.isGpsValid }?.let {
                isInsideVenue =
                    contains(it.longitude.toFloat(), it.latitude.toFloat())
            }

            if (latLongRect == null) {
                getLatLongRect()
            }
        } ?: getLatLongRect()

        listener?.onUserLocationUpdated(location)
    }

    private fun getLatLongRect() {
        // Takes left and right from the top longitudes, and top and bottom from the bottom-left
        // and top-left latitudes. If any step of the chain is null, latLongRect stays unchanged
        // and the lookup is retried on the next location.
        Pointr.getPointr()?.configurationManager?.getConfiguration(1)?.facilityConfiguration?.let {
            latLongRect = RectF(
                it.longitudeTopLeft,
                it.latitudeBottomLeft,
                it.longitudeTopRight,
                it.latitudeTopLeft
            )
        }
    }

    override fun onPositionManagerDetectedPositionLevelChange(level: Level) {
    }

    override fun onPositionManagerPositionIsFading() {
    }

    override fun onPositionManagerPositionIsLost() {
    }

    override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {
    }

    override fun onGeofenceManagerEnterFacility(facility: Facility) {
    }

    override fun onGeofenceManagerEnterTriggerPoi(poi: Poi?) {
        // Sends the trigger POI's name and description; a null POI sends nothing.
        poi?.apply { sendNotification(name, description) }
    }

    override fun onGeofenceManagerExitFacility(facility: Facility) {
    }

    override fun onGeofenceManagerExitTriggerPoi(poi: Poi?) {
    }

    override fun onGeofenceManagerGeofenceTriggered(event: GeofenceEvent?) {
        // Drops an event only when both title and message are empty, so an empty title with a
        // non-empty message still goes through.
        if (event?.title?.isEmpty() == true && event.message?.isEmpty() == true) return
        // Only TRIGGER_ENTER and TRIGGER_EXIT types are forwarded. A null event fails both
        // comparisons and sends nothing.
        if (event?.type == TRIGGER_EXIT || event?.type == TRIGGER_ENTER) {
            sendNotification(event.title, event.message)
        }
    }

    private fun sendNotification(title: String, message: String) {
        listener?.onTriggerNotification(title, message)
    }

    interface Listener {
        fun onDataLoaded(venue: Venue)
        fun onTriggerNotification(title: String?, message: String?)
        fun onUserLocationUpdated(location: CalculatedLocation?)
    }

    companion object {
        const val TRIGGER_ENTER = 0
        const val TRIGGER_EXIT = 1
    }
}
