/*
 * Defines the contract the authentication component exposes to other components, which fetch it
 * through ComponentAPIProvider.get with this interface as the expected type. It supplies shared
 * result codes and action/extra names, a token-type enum, an organization login description
 * (IPhonebookEntry) and a LoginRequest value holder. Restricted-access tokens are created, used to
 * log in, recreated and removed through methods that report back asynchronously via small listener
 * interfaces. Two-factor information is loaded first, and the ITwoFactorInformation it delivers is
 * then passed into the opt-in fragment and enrollment intent factories.
 */
package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

/**
 * Component API for authentication.
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {
    /**
     * Two distinct int codes, 10000 and 10001; any code comparing against them matches only these
     * exact values, so changing one silently changes what existing checks accept.
     */
    public final static int RESULT_CONTINUE_LOGIN = 10000;
    public final static int RESULT_FORCE_LOGOUT = 10001;
    /**
     * Each ACTION string is paired with an EXTRA key below it; sender and receiver must both use
     * these constants, since the string values themselves are the only link between them.
     */
    public final static String ACTION_TWO_FACTOR_FINISHED = "twoFactorFinished";
    public final static String EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE = "twoFactorWorkflowComplete";
    public final static String ACTION_PASSWORD_CHANGE_FINISHED = "passwordChangeFinished";
    public final static String EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE = "passwordChangeWorkflowComplete";
    /**
     * A standalone extra key with no matching ACTION constant.
     */
    public final static String EXTRA_AUTO_START_ORG_SELECTION = "OrgSelectionScreen";
    public final static String ACTION_TERMS_CONDITIONS_FINISHED = "termsConditionsFinished";
    public final static String EXTRA_TERMS_CONDITIONS_WORKFLOW_COMPLETE = "termsConditionsWorkflowComplete";
    public final static String ACTION_MYCHART_REF_TASKS_FINISHED = "mychartRefTasksFinished";
    public final static String EXTRA_MYCHART_REF_TASKS_COMPLETE = "mychartRefTasksComplete";

    enum RestrictedAccessTokenType {
        @SerializedName("2")
        PreloginCovidStatus(2);

        private int _value;

        RestrictedAccessTokenType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over values(): fromValue(2) returns PreloginCovidStatus, while any unmatched
         * number such as 3 returns null, so callers must null-check the result.
         */
        public static RestrictedAccessTokenType fromValue(int value) {
            for (RestrictedAccessTokenType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Returns an Activity class, not an Intent, so the caller builds and starts the Intent itself.
     */
    Class<? extends Activity> getClassForLogin();

    /**
     * Describes one organization's login setup, mixing read-only URLs and names with mutable
     * remembered-username state; getSavedUsername may return null, and the colour and biometrics
     * getters need a non-null Context.
     */
    interface IPhonebookEntry {
        String getCustomLoginUrl();

        String getUrl();

        String getLoginConfigFileUrl();

        String getOrgId();

        String getWebsiteName();

        String getWebsiteBrandingUrl();

        String getOrgLogoUrl();

        String getMyChartBrandName();

        boolean isUsernamePasswordLoginAllowed();

        Collection<? extends String> getAllowedHosts();

        /**
         * The remember-username flag and the saved username are stored separately, so
         * deleteSavedUsername and deleteRememberUserSetting each clear only their own piece.
         */
        boolean getRememberUsernameSetting();

        void setRememberUsernameSetting(boolean rememberUser);

        @Nullable
        String getSavedUsername();

        void saveUsername(String username);

        void deleteSavedUsername();

        void deleteRememberUserSetting();

        String getPasswordText();

        String getUsernameText();

        boolean hasPasscodeSetUp();

        boolean hasBiometricsSetUp(@NonNull Context context);

        int getLoginStatusBarColor(@NonNull Context context);

        int getLoginBackgroundColor(@NonNull Context context);

        int getNeutralButtonColor(@NonNull Context context);

        int getNeutralButtonTextColor(@NonNull Context context);
    }

    /**
     * Plain holder for one login attempt; all fields are set in a constructor and no setters
     * exist, so a request cannot change after it is built.
     */
    class LoginRequest {
        public enum AuthType {
            PASSWORD,
            DEVICE_TOKEN,
            TOKEN
        }

        private IPhonebookEntry _phonebookEntry;
        private String _username;
        private String _authValue;
        private AuthType _authType;
        private boolean _authValueEncrypted;
        private boolean _saveUsername;

        /**
         * This overload always sets _saveUsername to false, so shouldRememberUsername returns
         * false; only the six-argument constructor can request remembering.
         */
        public LoginRequest(@NonNull IPhonebookEntry phonebookEntry, @Nullable String username, @NonNull String authValue, @NonNull AuthType authType, boolean encryptAuthValue) {
            _phonebookEntry = phonebookEntry;
            _username = username;
            _authValue = authValue;
            _authType = authType;
            // The flag passed as encryptAuthValue is exactly what isAuthValueEncrypted later
            // reports.
            _authValueEncrypted = encryptAuthValue;
            _saveUsername = false;
        }

        public LoginRequest(@NonNull IPhonebookEntry phonebookEntry, @Nullable String username, @NonNull String authValue, @NonNull AuthType authType, boolean encryptAuthValue, boolean saveUsername) {
            _phonebookEntry = phonebookEntry;
            _username = username;
            _authValue = authValue;
            _authType = authType;
            _authValueEncrypted = encryptAuthValue;
            _saveUsername = saveUsername;
        }

        public IPhonebookEntry getPhonebookEntry() {
            return _phonebookEntry;
        }

        public AuthType getAuthType() {
            return _authType;
        }

        public String getUsername() {
            return _username;
        }

        public String getAuthValue() {
            return _authValue;
        }

        public boolean isAuthValueEncrypted() {
            return _authValueEncrypted;
        }

        public boolean shouldRememberUsername() {
            return _saveUsername;
        }
    }

    boolean hasCurrentRestrictedAccessSession();

    @Nullable
    IPEOrganization getCurrentRestrictedAccessOrganization();

    void clearCurrentRestrictedAccessSession();

    /**
     * Completion is reported only through the listener, onSuccess or onError with a message, not
     * by a return value.
     */
    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String username, ICreateRestrictedAccessTokenListener listener);

    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry hit, IPETheme theme, IRestrictedAccessTokenLoginListener listener);

    /**
     * removeCurrentToken lets the caller choose whether the currently active token of this type is
     * also removed.
     */
    void removeRestrictedAccessToken(UserContext userContext, RestrictedAccessTokenType tokenType, boolean removeCurrentToken);

    /**
     * Unlike createRestrictedAccessToken, this takes an orgId and reports through the same
     * listener type.
     */
    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String orgId, final ICreateRestrictedAccessTokenListener listener);

    boolean supportsTwoFactorOptIn(UserContext userContext);

    /**
     * Delivers ITwoFactorInformation asynchronously through the listeners; that result is what
     * getFragmentForTwoFactorOptIn and getIntentForTwoFactorEnrollment expect as input.
     */
    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> completeListener, OnWebServiceErrorListener errorListener);

    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext);

    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    /**
     * Factors are passed as a String array.
     */
    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, String[] factors, boolean isEpicAppsOnboardingFlow);

    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onError(String errorMessage);
    }

    interface IRestrictedAccessTokenLoginListener {
        void onLogin(PatientContext patientContext);

        void onError(String errorMessage);
    }

    /**
     * Lookup here is by both token type and organization id, while getRestrictedAccessToken takes
     * the type alone.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String organizationId);

    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    interface IRestrictedAccessToken {
        RestrictedAccessTokenType getTokenType();

        String getOrgId();

        String getUsername();

        boolean hasValues();
    }

    /**
     * Extends Serializable, so an instance can be placed in a Bundle or Intent extra, as the
     * two-factor enrollment intent factory may need.
     */
    interface ITwoFactorInformation extends Serializable {
        boolean allowOptIn();

        boolean isOptedIn();
    }
}
