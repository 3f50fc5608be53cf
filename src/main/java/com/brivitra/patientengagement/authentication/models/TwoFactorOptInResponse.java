/*
 * Gson-mapped result of a two-factor opt-in request, holding the opt-in status read from the JSON
 * key "OptInStatus".
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorOptInStatus;
import com.google.gson.annotations.SerializedName;

public class TwoFactorOptInResponse {
    @SerializedName("OptInStatus")
    private TwoFactorOptInStatus optInStatus;
}
