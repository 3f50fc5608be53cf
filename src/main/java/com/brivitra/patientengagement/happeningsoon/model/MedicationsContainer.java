/*
 * Gson wrapper that reads the JSON key "EventDetails" as a MedicationsSection and returns it
 * unchanged.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class MedicationsContainer {

    @SerializedName("EventDetails")
    private MedicationsSection eventDetails;

    public MedicationsSection getEventDetails() {
        return eventDetails;
    }
}
