/*
 * Gson wrapper that reads the JSON key "Schedule" as an EventSectionizer for its getter.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleContainer {
    @SerializedName("Schedule")
    private EventSectionizer schedule;

    public EventSectionizer getSchedule() {
        return schedule;
    }
}
