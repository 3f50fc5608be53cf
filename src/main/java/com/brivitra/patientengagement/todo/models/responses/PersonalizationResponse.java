/*
 * Gson-mapped response carrying personalized task groups plus three flat time-zone fields, which
 * toTimeZoneSettings folds into one TimeZonePreference. The initial values here (empty list, empty
 * titles, false) stand when the JSON omits a key.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TaskGroup2;
import com.brivitra.patientengagement.todo.models.TimeZonePreference;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersonalizationResponse {
    @SerializedName("PersonalizedGroups")
    private List<TaskGroup2> personalizedGroups = new ArrayList<>();

    @SerializedName("NotificationTimeZoneTitle")
    String notificationTimeZoneTitle = "";

    @SerializedName("ServerTimeZoneTitle")
    String serverTimeZoneTitle = "";

    @SerializedName("AlertWhenTimeZoneDiffers")
    boolean alertWhenTimeZoneDiffers = false;

    public List<TaskGroup2> getPersonalizedGroups() {
        return personalizedGroups;
    }

    /**
     * Builds a new object on every call, so changes made to it are not written back to these
     * fields.
     */
    public TimeZonePreference toTimeZoneSettings() {
        return new TimeZonePreference(notificationTimeZoneTitle, serverTimeZoneTitle, alertWhenTimeZoneDiffers);
    }
}
