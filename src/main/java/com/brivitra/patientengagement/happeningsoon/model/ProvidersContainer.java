/*
 * Gson wrapper that reads the JSON key "EventDetails" as an EventComment and returns it from
 * getEventDetails.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class ProvidersContainer {

    @SerializedName("EventDetails")
    private EventComment eventDetails;

    public EventComment getEventDetails() {
        return eventDetails;
    }
}
