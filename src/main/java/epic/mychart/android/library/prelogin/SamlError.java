package epic.mychart.android.library.prelogin;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * An {@link Enum} that represents the various possible errors during SAML authentication.
 */
public enum SamlError {
    /**
     * Represents no error during SAML authentication.
     */
    SUCCESS(0) {
        // An empty message makes getErrorMessageWithCode return an empty string too, so success
        // never shows a coded error.
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return "";
        }
    },

    /**
     * Authentication is still pending.
     */
    PENDING(1),

    /**
     * The identity system configuration is invalid.
     */
    INVALID_CONFIGURATION(2) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            // With no usable system name, the generic wording is used so the message never shows a
            // blank or whitespace-only name.
            if (StringUtils.isNullOrWhiteSpace(systemName)){
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }
            else {
                // The system name is passed as a format argument, so the string resource is
                // expected to hold a placeholder for it.
                return context.getString(R.string.wp_login_saml_error_default_identity_system, systemName);
            }
        }
    },

    /**
     * No SAML configuration was found.
     */
    CONFIGURATION_ABSENT(3),

    /**
     * The SAML credential is invalid.
     */
    INVALID_CREDENTIAL(4) {
        // Shares the same wording as INVALID_CONFIGURATION and UNKNOWN_ERROR, so the user sees no
        // difference between these three.
        @Override
        public String getErrorMessage(Context context, String systemName) {
            if (StringUtils.isNullOrWhiteSpace(systemName)){
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }
            else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, systemName);
            }
        }
    },

    /**
     * The SAML session expired.
     */
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_session_expire);
        }
    },

    /**
     * A SAML replay attack was detected.
     */
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            // Whitespace-only names count as missing here, just as null does.
            if (StringUtils.isNullOrWhiteSpace(systemName)) {
                return context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, systemName);
            }
        }
    },

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR(7) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            if (StringUtils.isNullOrWhiteSpace(systemName)){
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }
            else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, systemName);
            }
        }
    },

    /**
     * No patient account was found.
     */
    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_no_account);
        }
    },

    /**
     * No MyChart Account error.
     */
    NO_MYCHART_ACCOUNT(9) {
        // Uses the same message as NO_PATIENT_ACCOUNT, so the two cases read alike to the user.
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_no_account);
        }
    },

    /**
     * No login token was provided.
     */
    NO_LOGIN_TOKEN(10),


    /**
     * The identity provider is invalid.
     */
    INVALID_IDP(11),

    /**
     * Patient is on another deployment server.
     */
    PATIENT_ON_OTHER_DEPLOYMENT(12),

    /**
     * The DB is in Read-Only Status.
     */
    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_readonly);
        }
    },

    /**
     * Login Failure.
     */
    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_login_failure);
        }
    },

    /**
     * The password expired.
     */
    PASSWORD_EXPIRED(15),

    /**
     * The login is inactive.
     */
    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_login_inactive);
        }
    },

    /**
     * The login is deleted.
     */
    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_login_alert_login_deleted_error);
        }
    },

    /**
     * The login is expired.
     */
    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_login_alert_login_expired_error);
        }
    },

    /**
     * The website isn't authorized for the user.
     */
    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(Context context,String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_unauthorized_website);
        }
    },

    /**
     * Access from a non-home organization.
     */
    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_non_home_access);
        }
    },

    /**
     * Error when attempting to login during rehome or merge
     */
    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_rehome_or_merge_in_progress);
        }
    },

    /**
     * The login is remotely authorized.
     */
    REMOTELY_AUTHORIZED(22),

    /**
     * Error when remotely authorized account fails to login.
     */
    REMOTE_AUTHORIZATION_FAILED(23) {

        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_prelogin_saml_error_remote_authorization_failed);
        }
    },

    /**
     * The account only has proxy access.
     */
    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_login_alert_proxy_account_only_error);
        }
    },
        
    /**
     * Error when the maximum number of login attempts has been exceeded.
     */
    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(Context context, String systemName) {
            return context.getString(R.string.wp_login_alert_maximum_attampts_exceeded_error);
        }
    },

    /**
     * Error for a proxy login within the same deployment.
     */
    SAME_DEPLOYMENT_PROXY_LOGIN(26);

    /**
     * The raw code; toSamlError matches on it, so each constant needs a distinct value or the
     * first match in declaration order wins.
     */
    private final int value;

    SamlError(int value) {
        this.value = value;
    }

    /**
     * Get the raw error value.
     * @return The raw error value.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Default wording for every constant that does not override this, such as PENDING,
     * CONFIGURATION_ABSENT and NO_LOGIN_TOKEN; systemName is ignored here.
     */
    public String getErrorMessage(Context context,String systemName) {
        return context.getString(R.string.wp_prelogin_saml_error_default);
    }

    /**
     * Adds the numeric code to the message, for example INVALID_IDP formats the default message
     * with the value 11.
     */
    public String getErrorMessageWithCode(Context context,String systemName) {
        String errorMessage = getErrorMessage(context,systemName);
        // Only SUCCESS returns an empty message from the shown overrides, so in practice this
        // drops the code line for success alone.
        if (StringUtils.isNullOrWhiteSpace(errorMessage)) {
            return "";
        }
        return String.format(context.getString(R.string.wp_prelogin_saml_error_code), errorMessage, value);
    }
    /**
     * Maps a raw code back to its constant with a linear scan over all values.
     */
    public static SamlError toSamlError(int value) {
        for (SamlError error : SamlError.values()) {
            if (error.getValue() == value) {
                return error;
            }
        }

        // Any code without a matching constant, including negatives or codes above 26, falls back
        // to UNKNOWN_ERROR, so callers never get null.
        return UNKNOWN_ERROR;
    }

}
