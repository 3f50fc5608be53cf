/*
 * A Gson model mapped field by field through SerializedName. Fields absent from the JSON keep
 * their zero or empty defaults.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A circular geofence from the geofence API, with the notices shown on entering or leaving it. */
class GeofenceCustom : Serializable {
    @SerializedName("id")
    var id = 0

    @SerializedName("lat")
    var lat = 0.0

    @SerializedName("lng")
    var lng = 0.0

    @SerializedName("radius")
    var radius = 0f

    @SerializedName("geofenceContent")
    var geofenceContent: List<GeofenceContent> = ArrayList()
}
