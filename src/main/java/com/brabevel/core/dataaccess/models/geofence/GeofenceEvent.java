/*
 * Holds a geofence event's texts and its enter or leave type as immutable values.
 */
package com.brabevel.core.dataaccess.models.geofence;

/**
 * A geofence that was entered (type 0) or left (type 1), with the texts to show for it.
 */
public class GeofenceEvent {
    private final String title;
    private final String message;
    /**
     * Only 0 and 1 are named, and nothing here checks the value.
     */
    private final int type;

    public GeofenceEvent(String title, String message, int type) {
        this.title = title;
        this.message = message;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
