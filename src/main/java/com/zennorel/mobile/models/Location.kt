/*
 * Holds one location parsed from JSON by Gson, each property bound to a capitalized key through
 * @SerializedName. It nests queue settings, geographic position and opening hours as child
 * objects.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class Location {
    @SerializedName("Id")
    var id = 0.0

    @SerializedName("PharmacyId")
    var pharmacyId: String? = null

    @SerializedName("QueueSettings")
    var queueSettings: PatientQueueSettings? = null

    @SerializedName("Name")
    var name = ""

    @SerializedName("Type")
    var type = ""

    @SerializedName("Telephone")
    var telephone = ""

    @SerializedName("WaitTimeMinutes")
    var waitTimeMinutes = ""

    @SerializedName("Address")
    var address = ""

    @SerializedName("City")
    var city = ""

    @SerializedName("State")
    var state = ""

    @SerializedName("Zip")
    var zip = ""

    @SerializedName("Description")
    var description = ""

    @SerializedName("WebsiteUrl")
    var websiteUrl = ""

    @SerializedName("ImageUrl")
    var imageUrl = ""

    /**
     * Starts as an empty object rather than null, though the nullable type lets parsed JSON set it
     * to null.
     */
    @SerializedName("Location")
    var geoLocation: GeoLocation? = GeoLocation()

    @SerializedName("Hours")
    var hours: Hours? = Hours()
}
