/*
 * Gson-mapped bundle of a patient's to-do data: appointments, health advisories, tasks, a
 * notifications flag and time-zone settings. The list getters hand out the live lists, so changes
 * made by callers stay in this object. addTimeZone adjusts the time-zone settings after parsing,
 * and getTimeZoneSettings never returns null.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthMaintenanceItem;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.TimeZonePreference;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ToDoDataResponse {
    @SerializedName("Appointments")
    private List<Appointment> appointments = new ArrayList<>();

    @SerializedName("HealthAdvisories")
    private List<HealthMaintenanceItem> healthAdvisories = new ArrayList<>();

    @SerializedName("Tasks")
    private List<TaskDetailsRecord> tasks = new ArrayList<>();

    /**
     * Defaults to true, so a reply without "IsNotifOn" reads as notifications on.
     */
    @SerializedName("IsNotifOn")
    private boolean notificationsOn = true;

    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZonePreference timeZoneSettings = new TimeZonePreference();

    private List<Object> extras = new ArrayList<>();

    private ToDoDataResponse() {
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }

    /**
     * Writes through to the held preference object, so later calls to getTimeZoneSettings see the
     * chosen notification zone.
     */
    public void addTimeZone(TimeZoneChoice zone) {
        timeZoneSettings.setNotificationTimeZone(zone);
    }

    public List<HealthMaintenanceItem> getHealthAdvisories() {
        return healthAdvisories;
    }

    public boolean isNotifOn() {
        return notificationsOn;
    }

    public List<TaskDetailsRecord> getTasks() {
        return tasks;
    }

    public List<Object> getExtras() {
        return extras;
    }

    public TimeZonePreference getTimeZoneSettings(){
        // The null branch covers a reply with an explicit null for "AdditionalTimeZoneSettings",
        // which replaces the initial value. The fallback is a fresh object on each call, so edits
        // to it are not kept.
        if(timeZoneSettings != null) {
            return timeZoneSettings;
        } else {
            return new TimeZonePreference();
        }
    }
}
