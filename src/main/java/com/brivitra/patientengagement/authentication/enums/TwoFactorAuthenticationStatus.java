/*
 * Gson maps the server's values "0" to "5" onto these constants through @SerializedName; a value
 * with no match reads as null, not Unknown. Each constant then supplies its own title and message
 * from string resources.
 */
package com.brivitra.patientengagement.authentication.enums;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a two-factor code, with the text shown when it is not a success.
 */
public enum TwoFactorAuthenticationStatus {
    @SerializedName("0") Unknown,
    @SerializedName("1") Success,
    @SerializedName("2") IncorrectCode,
    @SerializedName("3") CodeExpired,
    @SerializedName("4") AccountDisabled,
    @SerializedName("5") MustLogout;

    public String getTitleForErrorMessage(Context context) {
        // Only MustLogout and AccountDisabled get a title. Every other status returns an empty
        // string, which callers can treat as no title.
        return this == MustLogout || this == AccountDisabled ? context.getString(R.string.wp_two_factor_error_must_logout_title) : "";
    }

    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        switch (this) {
            case IncorrectCode:
                return context.getString(R.string.wp_two_factor_error_incorrect_code);
            case CodeExpired:
                return context.getString(R.string.wp_two_factor_error_code_expired);
            case AccountDisabled:
                return context.getString(R.string.wp_login_failed_login_inactive);
            case MustLogout:
                return context.getString(R.string.wp_two_factor_error_must_logout_message_password);
            // Unknown and Success both land here, so even a success yields the unknown-error text
            // if asked.
            default:
                return context.getString(R.string.wp_two_factor_error_unknown);
        }
    }
}
