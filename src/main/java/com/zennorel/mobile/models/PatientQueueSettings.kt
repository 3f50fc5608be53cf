package com.zennorel.mobile.models

import android.annotation.SuppressLint
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Those properties are required, but the server side may not have values sometimes,
 * @SerializedName("ClinicId")
 * @SerializedName("ReasonsForVisit")
 * @SerializedName("AvailableTimes")
 * @SerializedName("SpecialNote") - optional
 */
class PatientQueueSettings {
    @SerializedName("AvailableTimes")
    var availableTimes: List<String>? = null

    @SerializedName("ReasonsForVisit")
    var reasonsForVisit: List<String>? = null

    @SerializedName("SpecialNote")
    var specialNote: String? = null

    @SerializedName("ClinicId")
    var clinicId: Int? = 0

    /**
     * SpecialNote is not checked, since it is optional; clinicId starts at 0, so only an explicit
     * null from the server fails here.
     */
    val isValid: Boolean get() {
        return clinicId != null &&
                !reasonsForVisit.isNullOrEmpty() &&
                !availableTimes.isNullOrEmpty()
    }

    /**
     * Will convert the times from the settings list into Dates, skipping those that fail to parse.
     * Returns null if availableTimes is null.
     */
    fun availableTimesAsDates(): List<Date>? {
        availableTimes?.let {
            val dates = mutableListOf<Date>()

            for (strDate in it) {
                var parsedDate: Date? = null

                try {
                    parsedDate = dateFormat.parse(strDate)
                } catch (error: ParseException) {
                    // parsedDate will be null
                }

                // Unparseable entries are dropped, so the result can be empty even when
                // availableTimes is not, and may be shorter than it.
                if (parsedDate != null)
                    dates.add(parsedDate)
            }

            return dates
        }

        // availableTimes is null
        return null
    }

    companion object {
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    }
}
