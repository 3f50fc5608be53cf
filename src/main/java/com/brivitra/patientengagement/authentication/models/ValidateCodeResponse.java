/*
 * Gson-mapped result of checking a verification code, carrying only the validation status.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a response about validating a verification code
 */
public class ValidateCodeResponse {

    /**
     * Filled from the JSON key "ValidateCodeStatus". It is null when the key is absent.
     */
    @SerializedName("ValidateCodeStatus")
    private TwoFactorAuthenticationStatus validateCodeStatus;

    public TwoFactorAuthenticationStatus getValidateCodeStatus() {
        return validateCodeStatus;
    }
}
