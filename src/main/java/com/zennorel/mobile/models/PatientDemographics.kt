/*
 * Patient personal details parsed from JSON, with one helper that picks a single phone number and
 * another that turns the birth date string into a Date.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName
import com.zennorel.mobile.extensions.ignoreEmpty
import java.text.SimpleDateFormat
import java.util.Date

class PatientDemographics {
    @SerializedName("DateOfBirth")
    var dateOfBirth: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("PhoneHome")
    var phoneHome: String? = null

    @SerializedName("PhoneMobile")
    var phoneMobile: String? = null

    @SerializedName("PhoneWork")
    var phoneWork: String? = null

    @SerializedName("UserId")
    var userId = ""

    @SerializedName("MedicalRecordNumber")
    var medicalRecordNumber = ""

    val phonePreferred: String? get() {
        // Tries mobile, then home, then work, moving on whenever a number is null or ignoreEmpty
        // gives null.
        return phoneMobile?.ignoreEmpty() ?: phoneHome?.ignoreEmpty() ?: phoneWork?.ignoreEmpty()
    }

    fun dobAsDate(): Date? {
        return try {
            // A missing or unparsable date ends in the catch and yields null; for example
            // "1980-05-17" parses, while "05/17/1980" gives null.
            dobFormatter.parse(dateOfBirth)
        } catch (error: Exception) {
            null
        }
    }

    companion object {
        /**
         * One formatter shared by every instance, using the default locale and time zone.
         */
        val dobFormatter = SimpleDateFormat("yyyy-MM-dd")
    }
}
