/*
 * Interface for following geofencing. Listeners hear about entering and leaving facilities and
 * trigger POIs, and about each geofence event, and they extend PTRListener so that native code can
 * call them.
 */
package com.brabevel.core.management;

import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent;
import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.management.models.Facility;

public interface GeofenceManager {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    interface Listener extends PTRListener {
        void onGeofenceManagerEnterFacility(Facility facility);

        void onGeofenceManagerExitFacility(Facility facility);

        void onGeofenceManagerEnterTriggerPoi(Poi poi);

        void onGeofenceManagerExitTriggerPoi(Poi poi);

        void onGeofenceManagerGeofenceTriggered(GeofenceEvent event);
    }
}
