/*
 * Holds one appointment's time, point of interest, department and provider fields, which Gson
 * fills from the JSON keys named in SerializedName.
 */
package org.zennorel.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class WayfindingAppointment : Serializable {
    @SerializedName("AppointmentTime")
    var time: Date? = null
    @SerializedName("POI")
    var poi: String = ""

    @SerializedName("DepartmentName")
    var departmentName: String = ""

    @SerializedName("ProviderId")
    var providerId: String = ""

    @SerializedName("ProviderName")
    var providerName: String = ""
}
