/*
 * Gson-mapped error result from two-factor service calls, with flags that are turned into one
 * localized message and title through the given Context.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.google.gson.annotations.SerializedName;

/**
 * Represents an error response from 2 Factor related service calls
 */
public class TwoFactorErrorResponse {

    @SerializedName("Success")
    private boolean success;

    @SerializedName("PhoneInvalid")
    private boolean phoneInvalid;

    @SerializedName("EmailInvalid")
    private boolean emailInvalid;

    @SerializedName("PasswordVerified")
    private boolean passwordVerified;

    @SerializedName("MustLogout")
    private boolean mustLogout;

    /**
     * An empty title means no logout is required, so callers can check for blank text.
     */
    public String getMustLogoutTitle(Context context) {
        if (isMustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_title);
        }

        return "";
    }

    /**
     * The checks run in priority order: must-logout, then invalid email, then invalid phone, then
     * a failed password check. If emailInvalid and phoneInvalid are both true, only the email
     * message is shown. An unverified password gives its own message only in a post-login
     * workflow; otherwise it falls through to the unknown error. The success flag is never
     * consulted.
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        if (isMustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_message_password);
        } else if (isEmailInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_email);
        } else if (isPhoneInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_phone);
        } else if (!isPasswordVerified() && workflow.isPostLoginWorkflow()) {
            return context.getString(R.string.wp_two_factor_error_incorrect_password);
        }else{
            return context.getString(R.string.wp_two_factor_error_unknown);
        }
    }

    public boolean isMustLogout() {
        return mustLogout;
    }

    public boolean isEmailInvalid() {
        return emailInvalid;
    }

    public boolean isPasswordVerified() {
        return passwordVerified;
    }

    public boolean isPhoneInvalid() {
        return phoneInvalid;
    }

    public boolean isSuccess() {
        return success;
    }
}
