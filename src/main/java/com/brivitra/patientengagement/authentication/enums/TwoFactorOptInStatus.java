/*
 * Gson reads the server's values "0" to "2" into these constants through @SerializedName.
 */
package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the user has opted in to two-factor authentication.
 */
public enum TwoFactorOptInStatus {
    @SerializedName("0") Unknown,
    @SerializedName("1") OptedIn,
    @SerializedName("2") OptedOut
}
