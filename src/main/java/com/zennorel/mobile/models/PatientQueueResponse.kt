/*
 * Success flag and message parsed from JSON, defaulting to false and empty.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class PatientQueueResponse {
    @SerializedName("IsSuccess")
    var isSuccess = false

    @SerializedName("Message")
    var message = ""
}
