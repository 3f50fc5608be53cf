/*
 * A Gson-mapped geographic point: the JSON keys Lat, Lon, FormattedAddress and PlaceId fill fields
 * that otherwise stay zero or empty.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class GeoLocation{
    @SerializedName("Lat")
    var lat: Double = 0.0

    @SerializedName("Lon")
    var lon: Double = 0.0

    @SerializedName("FormattedAddress")
    var formattedAddress: String = ""

    @SerializedName("PlaceId")
    var placeId: String = ""
}
