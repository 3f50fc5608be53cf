/*
 * Gson reads the server's values "0" to "2" into these constants through @SerializedName.
 */
package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a request to send a two-factor code.
 */
public enum TwoFactorDeliveryStatus {
    @SerializedName("0") Unknown,
    @SerializedName("1") CodeDelivered,
    @SerializedName("2") DeliveryFailed
}
