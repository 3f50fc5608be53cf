/*
 * Gson wrapper that reads the JSON key "EventDetails" into an ActionTask for its getter.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class EventDetailsOptionsContainer {

    @SerializedName("EventDetails")
    private ActionTask eventDetails;

    public ActionTask getEventDetails() {
        return eventDetails;
    }
}
