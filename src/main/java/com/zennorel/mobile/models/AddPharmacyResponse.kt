/*
 * Gson result of an add-pharmacy call. It defaults to not successful, with no message, when fields
 * are absent.
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class AddPharmacyResponse {
    @SerializedName("IsSuccess")
    var isSuccess: Boolean = false

    @SerializedName("Message")
    var message: String? = null
}
