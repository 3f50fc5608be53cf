/*
 * Event kinds that Gson maps from the JSON strings "1" to "6"; HappeningSoonEvent picks its icon
 * and title from them.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import com.google.gson.annotations.SerializedName;

public enum EventType {
    @SerializedName("1")
    USER_EVENT,

    @SerializedName("2")
    MEDICATION_ADMINISTRATION,

    @SerializedName("3")
    NURSING_TASK,

    @SerializedName("4")
    SURGERY,

    @SerializedName("5")
    APPOINTMENT,

    @SerializedName("6")
    HOV_APPOINTMENT
}
