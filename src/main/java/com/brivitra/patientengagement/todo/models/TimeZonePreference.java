/*
 * Gson-mapped time zone settings that keep zone titles as strings rather than TimeZoneChoice
 * objects. The getters build a new TimeZoneChoice from a title when asked and fall back to
 * ParcelableDates.getDefaultTimeZone() when StringUtils.isNullOrWhiteSpace reports the title
 * blank. alertWhenDiffers is a plain flag with a getter and setter.
 */
package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TimeZonePreference {

    @SerializedName("AvailableTimeZones")
    private List<String> availableTimeZones = new ArrayList<>();

    @SerializedName("NotificationTimeZoneTitle")
    private String notificationTimeZoneTitle;

    @SerializedName("ServerTimeZoneTitle")
    private String serverTimeZoneTitle;

    @SerializedName("AlertWhenTimeZoneDiffers")
    private boolean alertWhenDiffers = false;

    /**
     * Gson uses a no-argument constructor when one exists, so titles missing from the JSON keep
     * these defaults.
     */
    public TimeZonePreference() {
        notificationTimeZoneTitle = ParcelableDates.getDefaultTimeZone().getTitle();
        serverTimeZoneTitle = ParcelableDates.getDefaultTimeZone().getTitle();
    }

    /**
     * Reads both titles at once, so neither argument may be null.
     */
    public TimeZonePreference(TimeZoneChoice notificationTimeZone, TimeZoneChoice serverTimeZone) {
        this.notificationTimeZoneTitle = notificationTimeZone.getTitle();
        this.serverTimeZoneTitle = serverTimeZone.getTitle();
    }

    public TimeZonePreference(String notificationTimeZoneTitle, String serverTimeZoneTitle,
                              boolean alertWhenDiffers) {
        this.notificationTimeZoneTitle = notificationTimeZoneTitle;
        this.serverTimeZoneTitle = serverTimeZoneTitle;
        this.alertWhenDiffers = alertWhenDiffers;
    }

    public List<String> getAvailableTimeZones() {
        return availableTimeZones;
    }

    public void setNotificationTimeZone(TimeZoneChoice notificationTimeZone) {
        this.notificationTimeZoneTitle = notificationTimeZone.getTitle();
    }

    public void setNotificationTimeZoneTitle(String notificationTimeZoneTitle) {
        this.notificationTimeZoneTitle = notificationTimeZoneTitle;
    }

    public void setAlertWhenDiffers(boolean alertWhenDiffers) {
        this.alertWhenDiffers = alertWhenDiffers;
    }

    /**
     * Builds a new TimeZoneChoice, running its initialize, on every call; results from separate
     * calls are equal because equality depends only on title.
     */
    public TimeZoneChoice getNotificationTimeZone() {
        if (StringUtils.isNullOrWhiteSpace(notificationTimeZoneTitle)) {
            return ParcelableDates.getDefaultTimeZone();
        } else {
            return new TimeZoneChoice(notificationTimeZoneTitle);
        }
    }

    /**
     * Unlike getNotificationTimeZone, this writes the default title back into the field when it is
     * blank, so later reads and serialization see the default.
     */
    public String getNotificationTimeZoneTitle() {
        if (StringUtils.isNullOrWhiteSpace(notificationTimeZoneTitle)) {
            notificationTimeZoneTitle = ParcelableDates.getDefaultTimeZone().getTitle();
        }
        return notificationTimeZoneTitle;
    }

    /**
     * A blank title falls back to the default without changing serverTimeZoneTitle.
     */
    public TimeZoneChoice getServerTimeZone() {
        if (StringUtils.isNullOrWhiteSpace(serverTimeZoneTitle)) {
            return ParcelableDates.getDefaultTimeZone();
        } else {
            return new TimeZoneChoice(serverTimeZoneTitle);
        }
    }

    public boolean isAlertWhenDiffers() {
        return alertWhenDiffers;
    }

}
