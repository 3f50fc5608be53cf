/*
 * Holds a single badge count read by Gson from JSON, defaulting to 0.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

public class NowBadge {

    @SerializedName("BadgeCount")
    private int badgeCount;

    public int getBadgeCount() {
        return badgeCount;
    }
}
