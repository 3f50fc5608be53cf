/*
 * Gson wrapper that reads the event details object stored under the JSON key "EventDetails".
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class EventDetailsContainer {

    @SerializedName("EventDetails")
    private EventDetails eventDetails;

    public EventDetails getEventDetails() {
        return eventDetails;
    }
}
