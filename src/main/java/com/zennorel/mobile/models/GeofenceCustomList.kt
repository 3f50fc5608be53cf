/*
 * A Gson wrapper that reads the JSON Geofences array into a list, which is empty by default.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GeofenceCustomList : Serializable {
    @SerializedName("Geofences")
    var geofences: List<GeofenceCustom> = ArrayList()
}
