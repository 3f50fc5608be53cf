/*
 * A geofence entry that Gson maps from lowercase JSON keys; it is Serializable, so it can go
 * through Java serialization.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

public class GeofenceContent : Serializable {

    @SerializedName("id")
    var id: String = ""

    @SerializedName("eventType")
    var eventType = 0

    /**
     * The dates and dwell time are Int fields, so their JSON values must fit a 32-bit integer.
     */
    @SerializedName("startDate")
    var startDate = 0

    @SerializedName("endDate")
    var endDate = 0

    @SerializedName("dwelltime")
    var dwelltime = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("message")
    var message: String = ""

    @SerializedName("url")
    var url: String = ""

}
