/*
 * Gson-mapped result of a request to send a verification code, carrying only the delivery status.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a response about sending a verification code
 */
public class SendCodeResponse {
    /**
     * Filled from the JSON key "SendCodeStatus". It is null when the key is absent.
     */
    @SerializedName("SendCodeStatus")
    private TwoFactorDeliveryStatus sendCodeStatus;

    public TwoFactorDeliveryStatus getSendCodeStatus() {
        return sendCodeStatus;
    }
}
