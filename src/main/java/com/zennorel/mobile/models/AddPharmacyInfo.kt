/*
 * Gson request body that carries the ID of the pharmacy to add, under the JSON key "PharmacyId".
 */
package com.zennorel.mobile.models

import com.google.gson.annotations.SerializedName

class AddPharmacyInfo {
    @SerializedName("PharmacyId")
    var pharmacyId: String = ""
}
