/*
 * Gson wrapper that reads the JSON key "EventDetails" as an EventInstructions and returns it from
 * getEventDetails.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class ScheduledEventDetailsContainer {

    @SerializedName("EventDetails")
    private EventInstructions eventDetails;

    public EventInstructions getEventDetails() {
        return eventDetails;
    }
}
