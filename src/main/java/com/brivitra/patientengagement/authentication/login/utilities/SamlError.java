/*
 * Maps numeric SAML login error codes to user-facing messages. Each constant stores its code,
 * which equals its position from 0 to 26. toSamlError turns a code into a constant, and
 * getErrorMessageWithCode builds the text to show. A constant with a body overrides
 * getErrorMessage; the others use the generic message from the base method.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public enum SamlError {
    /**
     * The empty message makes getErrorMessageWithCode return an empty string for success.
     */
    SUCCESS(0) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return "";
        }
    },
    /**
     * A constant without a body, like this one, shows the generic default message.
     */
    PENDING(1),
    /**
     * A blank or null identitySystem selects the generic wording; otherwise the name is inserted.
     * Codes 4 and 7 use the same pair of strings.
     */
    INVALID_CONFIGURATION(2) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            if (StringUtils.isNullOrWhiteSpace(identitySystem)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystem);
            }
        }
    },
    CONFIGURATION_ABSENT(3),
    INVALID_CREDENTIAL(4) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            if (StringUtils.isNullOrWhiteSpace(identitySystem)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystem);
            }
        }
    },
    /**
     * This and the later message-only constants ignore identitySystem.
     */
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_session_expire);
        }
    },
    /**
     * Uses the same blank check as code 2, with its own pair of strings.
     */
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            if (StringUtils.isNullOrWhiteSpace(identitySystem)) {
                return context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, identitySystem);
            }
        }
    },
    UNKNOWN_ERROR(7) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            if (StringUtils.isNullOrWhiteSpace(identitySystem)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystem);
            }
        }
    },
    /**
     * Codes 8 and 9 share one message.
     */
    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },
    NO_MYCHART_ACCOUNT(9) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },
    /**
     * Codes 10 to 12 have no body and show the generic message.
     */
    NO_LOGIN_TOKEN(10),
    INVALID_IDP(11),
    PATIENT_ON_OTHER_DEPLOYMENT(12),
    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_readonly);
        }
    },
    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_login_failure);
        }
    },
    /**
     * Code 15 has no body and shows the generic message.
     */
    PASSWORD_EXPIRED(15),
    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_login_inactive);
        }
    },
    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_alert_login_deleted_error);
        }
    },
    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_alert_login_expired_error);
        }
    },
    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_unauthorized_website);
        }
    },
    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_non_home_access);
        }
    },
    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_rehome_or_merge_in_progress);
        }
    },
    /**
     * Code 22 has no body and shows the generic message, as does code 26 below.
     */
    REMOTELY_AUTHORIZED(22),
    REMOTE_AUTHORIZATION_FAILED(23) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_error_remote_authorization_failed);
        }
    },
    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_alert_proxy_account_only_error);
        }
    },
    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(Context context, String identitySystem) {
            return context.getString(R.string.wp_login_saml_alert_maximum_attampts_exceeded_error);
        }
    },
    SAME_DEPLOYMENT_PROXY_LOGIN(26);

    /**
     * The number that toSamlError matches on and that getErrorMessageWithCode appends.
     */
    private final int value;

    SamlError(int value) {
        this.value = value;
    }

    /**
     * Searches values() in order. A code with no match, such as 99 or -1, becomes UNKNOWN_ERROR,
     * never null.
     */
    public static SamlError toSamlError(int value) {
        for (SamlError e : SamlError.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return SamlError.UNKNOWN_ERROR;
    }

    /**
     * The default for constants without a body; identitySystem is not used here.
     */
    public String getErrorMessage(Context context, String identitySystem) {
        return context.getString(R.string.wp_login_saml_error_default);
    }

    /**
     * Passes the message and the numeric code to the format resource; for example, LOGIN_FAILURE
     * formats its message with 14. A blank message, such as the one from SUCCESS, returns "" and
     * skips the format.
     */
    public String getErrorMessageWithCode(Context context, String identitySystem) {
        String errorMessage = getErrorMessage(context, identitySystem);
        if (StringUtils.isNullOrWhiteSpace(errorMessage)) {
            return "";
        } else {
            return String.format(context.getString(R.string.wp_login_saml_error_code), errorMessage, value);
        }
    }

    public int getValue() {
        return value;
    }
}
