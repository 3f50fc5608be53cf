/*
 * Runs one login attempt from request to final broadcast. A public entry point records the attempt
 * type on the OrganizationLogin, and startLogin keeps the caller's context in a static weak
 * reference, checks the test library gate, broadcasts START_LOGIN and calls the authentication web
 * service. handleLoginResponse either maps a failed response to a LoginResultCode or hands it to
 * proceedAfterAuthentication, which runs a fixed chain of steps; a step that must wait starts an
 * activity or task, returns false, and later re-enters the chain from a local broadcast receiver.
 * Every outcome goes out as a local broadcast with action loginEventAction, carrying an event
 * code, the org id and an optional result code, which the static getters decode. The context
 * reference and one receiver per waiting step are static, so each new attempt replaces the state
 * of the previous one.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles the state of the full login workflow.
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class LoginHelper {
    
    // Kinds of login event sent in the broadcast. Each constant's own integer, not its ordinal, is
    // what travels in the intent extra.
    public enum LoginEventCode {
        
        /**
         * The integers must stay distinct, because fromInt returns the first constant whose value
         * matches.
         */
        UNKNOWN(-1), START_LOGIN(1), LOGIN_ERROR(2), LOGIN_SUCCESS(3);
        
        private final int _value;
        LoginEventCode(int value){
            _value = value;
        }
        /**
         * Does a linear scan over values(). For example, 3 gives LOGIN_SUCCESS, while 7 or the -1
         * default gives UNKNOWN, so an unrecognised number never throws.
         */
        public static LoginEventCode fromInt(int value) {
            for (LoginEventCode code: values()) {
                if (code._value == value) return code;
            }
            return UNKNOWN;
        }
    }
    
    // Action string for every login broadcast, so receivers register with LocalBroadcastManager
    // for this action to hear START_LOGIN, LOGIN_ERROR and LOGIN_SUCCESS.
    public static String loginEventAction = "LoginHelper.LoginEventNotify";

    // An intent without the event extra falls back to -1, which fromInt turns into UNKNOWN.
    public static LoginEventCode getLoginEventCode(Intent intent) {
        int code = intent.getIntExtra("LoginHelper.LoginEventCode", LoginEventCode.UNKNOWN._value);
        return LoginEventCode.fromInt(code);
    }
    
    // Builds error text for codes whose wording depends on the context and the login being
    // attempted. Only APP_VERSION_TOO_LOW overrides getTitle, so every other provider returns a
    // null title.
    private interface ErrorTextProvider {
        String getMessage(Context context, OrganizationLogin organizationLogin);
        default String getTitle(Context context, OrganizationLogin organizationLogin) {
            return null;
        }
    }
    
    /**
     * LoginResultCode and its possible results. Each LoginResultCode may contain the error
     * message int resource id.
     */
    public enum LoginResultCode {

        /**
         * Constants built with a plain resource id use the two-int constructor. An id of 0
         * (UNKNOWN, SUCCESS, EXPIRED_TEST_LIBRARY) means there is no message, and getErrorMessage
         * returns null for them.
         */
        UNKNOWN(-1, 0), SUCCESS(1, 0), EXPIRED_TEST_LIBRARY(2, 0), WEBSERVICE_ERROR(3, R.string.wp_login_failed_general),
        GENERIC_ERROR(4, R.string.wp_login_failed_general),
        MAX_ATTEMPTS_EXCEEDED(5, R.string.wp_login_failed_maximum_attampts_exceeded_error),
        /**
         * Formats the resource with the username and password label texts taken from the
         * OrganizationLogin. It is used when a Failed response reports that the password reset
         * tries are used up.
         */
        MAX_PASSWORD_RESET_TRIES_REACHED(6, (context, organizationLogin) ->
                context.getResources().getString(R.string.wp_login_failed_wrong_password_cannotresetpassword,
                        organizationLogin.getUsernameText(context), organizationLogin.getPasswordText(context))),
        READ_ONLY_SERVER(7, R.string.wp_login_failed_readonly), PASSWORD_EXPIRED(8, R.string.wp_login_failed_password_expired),
        NO_PATIENT_ACCESS(9, R.string.wp_login_failed_no_access),
        TERMS_AND_CONDITION_FAILED(10, R.string.wp_login_failed_termsconditions),
        TWO_FACTOR_FAILED(11, R.string.wp_login_failed_general),
        PASSWORD_EXPIRED_FAILED(12, R.string.wp_login_failed_general),
        USERNAME_PASSWORD_FAILED(13, (context, organizationLogin) ->
                context.getResources().getString(R.string.wp_login_failed_username_password,
                        organizationLogin.getUsernameText(context), organizationLogin.getPasswordText(context))),
        LOGIN_INACTIVE(14, R.string.wp_login_failed_login_inactive),
        LOGIN_DELETED(15, R.string.wp_login_failed_login_deleted_error),
        LOGIN_EXPIRED(16, R.string.wp_login_failed_login_expired_error),
        LOGIN_SERVER_ERROR(17, R.string.wp_generic_failed_servererror),
        PROXY_ONLY(18, R.string.wp_login_failed_proxy_account_only_error),
        /**
         * Anonymous provider because it needs both a message, built from the phonebook entry's
         * brand name, and its own title.
         */
        APP_VERSION_TOO_LOW(19, new ErrorTextProvider() {
            @Override
            public String getMessage(Context context, OrganizationLogin organizationLogin) {
                return context.getResources().getString(R.string.wp_login_failed_customer_min_version_error,
                        organizationLogin.getPhonebookEntry().getMyChartBrandName());
            }

            @Override
            public String getTitle(Context context, OrganizationLogin organizationLogin) {
                return context.getResources().getString(R.string.wp_login_failed_phonebook_min_version_title);
            }
        }),
        /**
         * Chooses the wording from the attempt type that the entry points set:
         * loginWithDeviceToken sets Biometric or Passcode. UsernamePassword and Token attempts
         * fall through to the general message.
         */
        SECONDARY_LOGIN_INVALID_AUTH_TOKEN(20, (context, organizationLogin) -> {
            switch (organizationLogin.getLoginAttemptType()) {
                case Biometric:
                    return context.getResources().getString(R.string.wp_login_failed_biometric_error);
                case Passcode:
                    return context.getResources().getString(R.string.wp_login_failed_passcode_login_error);
                default:
                    return context.getResources().getString(R.string.wp_login_failed_general);
            }
        }),
        /**
         * Uses the same attempt-type switch as above. Passcode and Biometric get a message
         * formatted with the username and password labels, and any other type gets the general
         * text.
         */
        SECONDARY_LOGIN_PASSWORD_CHANGED(21, (context, organizationLogin) -> {
            switch (organizationLogin.getLoginAttemptType()) {
                case Passcode:
                    return context.getResources().getString(R.string.wp_login_failed_password_changed_passcode,
                            organizationLogin.getUsernameText(context), organizationLogin.getPasswordText(context));
                case Biometric:
                    return context.getResources().getString(R.string.wp_login_failed_password_changed_biometric,
                            organizationLogin.getUsernameText(context), organizationLogin.getPasswordText(context));
                default:
                    return context.getResources().getString(R.string.wp_login_failed_general);
            }
        }),
        /**
         * getCodeForStatus never returns this constant or the next one. handleLoginResponse picks
         * between them on a Failed response, depending on whether the host can launch the
         * reset-password workflow.
         */
        MAX_PASSWORD_EXCEEDED_CAN_RESET(22, (context, organizationLogin) ->
                context.getResources().getString(R.string.wp_login_max_attempts_exceeded_can_reset_password,
                        organizationLogin.getPasswordText(context))),
        MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(23, (context, organizationLogin) ->
                context.getResources().getString(R.string.wp_login_max_attempts_exceeded_cannot_reset_password,
                        organizationLogin.getPasswordText(context))),
        /**
         * Used only when the web service fails with WebClientConnectionError; every other failure
         * type becomes WEBSERVICE_ERROR.
         */
        NETWORK_NOT_AVAILABLE(24, R.string.wp_login_no_network);

        
        private final int _value;
        /**
         * When this provider is set, it takes precedence in both getters, and the two int ids stay
         * 0.
         */
        private final ErrorTextProvider _errorHandle;
        private final int _errorMessage;
        private final int _errorTitle;

        LoginResultCode(int value, ErrorTextProvider errorHandle) {
            _value = value;
            _errorHandle = errorHandle;
            _errorMessage = 0;
            _errorTitle = 0;
        }
        
        LoginResultCode(int value, int errorMessage) {
            _value = value;
            _errorHandle = null;
            _errorMessage = errorMessage;
            _errorTitle = 0;
        }

        /**
         * This three-int form is the only constructor that gives _errorTitle a non-zero value.
         */
        LoginResultCode(int value, int errorMessage, int errorTitle) {
            _value = value;
            _errorHandle = null;
            _errorMessage = errorMessage;
            _errorTitle = errorTitle;
        }
        
        /**
         * Works the same way as LoginEventCode.fromInt: the first match on _value wins, and an
         * unknown or missing number gives UNKNOWN.
         */
        public static LoginResultCode fromInt(int value) {
            for (LoginResultCode code: values()) {
                if (code._value == value) return code;
            }
            return UNKNOWN;
        }

        /**
         * The provider is used when present. Otherwise a 0 id gives null: SUCCESS gives null, and
         * READ_ONLY_SERVER gives its resource string.
         */
        public String getErrorMessage(Context c, OrganizationLogin login) {
            if (_errorHandle != null)
                return _errorHandle.getMessage(c, login);
                
            return _errorMessage == 0 ? null : c.getResources().getString(_errorMessage);
        }

        /**
         * The two paths return different blanks. Provider codes other than APP_VERSION_TOO_LOW
         * return null through the default getTitle, while int-based codes with no title return an
         * empty string, so callers must handle both.
         */
        public String getErrorTitle(Context c, OrganizationLogin login) {
            if (_errorHandle != null)
                return _errorHandle.getTitle(c, login);

            return _errorTitle == 0 ? "" : c.getResources().getString(_errorTitle);
        }
        
        /**
         * Maps a server login status to a result code. Several server-side conditions collapse
         * into LOGIN_SERVER_ERROR, and any status not listed, including the remaining ones,
         * becomes GENERIC_ERROR.
         */
        public static LoginResultCode getCodeForStatus(AuthenticateResponse.LoginStatus status) {
            switch (status) {
                case Success:
                    return SUCCESS;
                case Failed:
                    // A plain Failed maps to the username/password message. handleLoginResponse
                    // first checks the reset-related flags, which can override this result.
                    return USERNAME_PASSWORD_FAILED;
                case PasswordExpired:
                    return PASSWORD_EXPIRED;
                case LoginInactive:
                    return LOGIN_INACTIVE;
                case LoginDeleted:
                    return LOGIN_DELETED;
                case LoginExpired:
                    return LOGIN_EXPIRED;
                case UnauthorizedWebsite:
                case NonHomeAccess:
                case ReHomeOrMergeInProgress:
                case RemotelyAuthorized:
                case RemoteAuthorizationFailed:
                case RemoteProxyLogin:
                case RemoteProxySelfLogin:
                case PointerMisMatch:
                case RedirectToHome:
                case LoginServerError:
                    return LOGIN_SERVER_ERROR;
                case ProxyOnly:
                    return PROXY_ONLY;
                case MaxAttemptsExceeded:
                    return MAX_ATTEMPTS_EXCEEDED;
                case AppVersionTooLow:
                    return APP_VERSION_TOO_LOW;
                // All four secondary-login problems share one message, which varies only by
                // biometric or passcode attempt.
                case SecondaryLoginUnknownError:
                case SecondaryLoginInvalidAuthToken:
                case SecondaryLoginDeviceInActive:
                case SecondaryLoginDeviceNotFound:
                    return SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
                case SecondaryLoginPasswordChanged:
                    return SECONDARY_LOGIN_PASSWORD_CHANGED;
                default:
                    return GENERIC_ERROR;
            }
        }
    }
    
    // Set by startLogin on every attempt and read by every later step and broadcast. It is weak so
    // the static field does not hold the caller's context alive, which means get() can return null
    // once that context is gone.
    private static WeakReference<Context> contextRef;
    
    /**
     * Returns the LoginResultCode carried by a login event intent.
     */
    public static LoginResultCode getLoginResultCode(Intent intent) {
        // Checks hasExtra first so that a missing code and an unknown number both give UNKNOWN.
        // Intents with only an event code, such as START_LOGIN or LOGIN_SUCCESS, carry no result
        // code.
        if (!intent.hasExtra("LoginHelper.LoginResultCode")) return LoginResultCode.UNKNOWN;
        int code = intent.getIntExtra("LoginHelper.LoginResultCode", LoginResultCode.UNKNOWN._value);
        return LoginResultCode.fromInt(code);
    }
    
    // Returns null when the extra is absent; broadcastLoginEvent always adds it, copied from the
    // request's phonebook entry.
    public static String getOrgIdFromIntent(Intent intent) {
        if (!intent.hasExtra("LoginHelper.OrgId")) return null;
        return intent.getStringExtra("LoginHelper.OrgId");
    }
    
    // Mode 0 is Context.MODE_PRIVATE. The value stays null until a login has reached the success
    // tail of proceedAfterAuthentication.
    public static String getLastLoginOrgId(Context context) {
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences("LoginHelper_Prefs", 0);
        return prefs.getString("LastLoginOrgId", null);
    }
    
    // Takes the identifier from the current organization context, not from the request, and writes
    // nothing when there is no context or organization.
    private static void saveLastLoginOrgId(Context context) {
        if (context == null) return;
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if (orgContext == null || orgContext.getOrganization() == null) return;

        SharedPreferences prefs = context.getSharedPreferences("LoginHelper_Prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("LastLoginOrgId", orgContext.getOrganization().getIdentifier());
        // commit writes synchronously, so the id is stored before the LOGIN_SUCCESS broadcast that
        // follows this call.
        editor.commit();
    }

    /**
     * Broadcasts a login error with the given context to all receivers with the action set to loginEventAction.
     * @param resultCode The error code.
     */
    private static void broadcastLoginError(LoginResultCode resultCode, IAuthenticationComponentAPI.LoginRequest request) {
        // Stores the enum's own integer under the key that getLoginResultCode reads back.
        Map<String, Integer> extras = new HashMap<>();
        extras.put("LoginHelper.LoginResultCode", resultCode._value);
        broadcastLoginEvent(LoginEventCode.LOGIN_ERROR, extras, request);
    }

    /**
     * Broadcasts a login event with the given context to all receivers with the action set to loginEventAction.
     */
    private static void broadcastLoginEvent(LoginEventCode eventCode, Map<String, Integer> extras, IAuthenticationComponentAPI.LoginRequest request) {
        // When no login has started or the context has been collected, the event is dropped
        // without any error.
        if (contextRef == null) return;
        Context c = contextRef.get();
        if (c == null) return;

        Intent intent = new Intent(loginEventAction);
        intent.putExtra("LoginHelper.LoginEventCode", eventCode._value);
        // The org id lets receivers tell which organization's login the event belongs to.
        intent.putExtra("LoginHelper.OrgId", request.getPhonebookEntry().getOrgId());
        if (extras != null) {
            for (String key: extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }

        // A local broadcast reaches only receivers registered in this process through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
    }

    public static void loginWithDeviceToken(Context context, OrganizationLogin organizationLogin, String username, String password, boolean useBiometric) {
        // The attempt type must be set before startLogin, because the SECONDARY_LOGIN_* messages
        // read it when the error text is built.
        organizationLogin.setLoginAttemptType(useBiometric ? OrganizationLogin.LoginAttemptType.Biometric : OrganizationLogin.LoginAttemptType.Passcode);
        // The fifth argument fills the same slot that loginWithToken fills with isImprovedToken;
        // device-token logins always pass false.
        startLogin(context, new IAuthenticationComponentAPI.LoginRequest(organizationLogin.getPhonebookEntry(), username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN, false));
    }

    public static void loginWithUsernamePassword(Context context, OrganizationLogin organizationLogin, String username, String password, boolean rememberUsername) {
        organizationLogin.setLoginAttemptType(OrganizationLogin.LoginAttemptType.UsernamePassword);
        // Only this entry point uses the six-argument request, which carries rememberUsername to
        // the success callback in startLogin.
        startLogin(context, new IAuthenticationComponentAPI.LoginRequest(organizationLogin.getPhonebookEntry(), username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, false, rememberUsername));
    }

    // Records a Token attempt, so the secondary-login messages fall back to the general text for
    // it.
    public static void loginWithToken(Context context, OrganizationLogin organizationLogin, String username, String password, boolean isImprovedToken) {
        organizationLogin.setLoginAttemptType(OrganizationLogin.LoginAttemptType.Token);
        startLogin(context, new IAuthenticationComponentAPI.LoginRequest(organizationLogin.getPhonebookEntry(), username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN, isImprovedToken));
    }

    /**
     * Starts the full login workflow for the given request.
     */
    private static void startLogin(final Context context, final IAuthenticationComponentAPI.LoginRequest request) {
        // Replaces any earlier reference, so a new attempt redirects every later broadcast and
        // activity launch to this context.
        contextRef = new WeakReference<>(context);
        
        // Checked before any network call. An expired test library is reported as LOGIN_ERROR
        // without a START_LOGIN event ever being sent.
        LoginResultCode testLibraryResult = getTestLibraryStatus();
        if (testLibraryResult != LoginResultCode.SUCCESS) {
            broadcastLoginError(testLibraryResult, request);
            return;
        }

        broadcastLoginEvent(LoginEventCode.START_LOGIN, null, request);

        // The success callback saves the username whenever requested, before the response status
        // is examined, so the username is kept even when the login fails.
        AuthenticationWebService.getInstance().authenticate(request, authenticateResponse -> {
            if (request.shouldRememberUsername()) {
                request.getPhonebookEntry().setRememberUsernameSetting(true);
                request.getPhonebookEntry().saveUsername(request.getUsername());
            }
            handleLoginResponse(authenticateResponse, request);
        }, webServiceFailedException -> {
            LoginResultCode resultCode;
            // Only a connection error is reported as NETWORK_NOT_AVAILABLE; every other failure
            // type becomes WEBSERVICE_ERROR.
            switch (webServiceFailedException.getType()) {
                case WebClientConnectionError:
                    resultCode = LoginResultCode.NETWORK_NOT_AVAILABLE;
                    break;
                default:
                    resultCode = LoginResultCode.WEBSERVICE_ERROR;
                    break;
            }
            broadcastLoginError(resultCode, request);
        }).run();
    }

    // A missing Application component API counts as a passing gate.
    private static LoginResultCode getTestLibraryStatus() {
        IApplicationComponentAPI epicLibraryApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (epicLibraryApi != null && epicLibraryApi.isTestLibraryExpired()) {
            return LoginResultCode.EXPIRED_TEST_LIBRARY;
        }
        return LoginResultCode.SUCCESS;
    }
    
    /**
     * Handles the authentication web service response.
     */
    private static void handleLoginResponse(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {

        // Every status other than Success and PasswordExpired ends the flow here. For Failed, the
        // reset-redirect flag is checked first, then the reset-tries flag, and only then the plain
        // mapping to USERNAME_PASSWORD_FAILED.
        if (response.getStatus() != AuthenticateResponse.LoginStatus.Success && response.getStatus() != AuthenticateResponse.LoginStatus.PasswordExpired) {
            LoginResultCode resultCode;
            if (response.getStatus() == AuthenticateResponse.LoginStatus.Failed) {
                if (response.canRedirectToPasswordReset()) {
                    resultCode = LoginResultCode.MAX_ATTEMPTS_EXCEEDED;
                    IAuthenticationComponentHostingApplication compAPIAuth = IAuthenticationComponentHostingApplication.getInstance();
                    if (compAPIAuth == null) {
                        return;
                    }
                    // The host application decides whether the reset workflow can run for this
                    // phonebook entry, and that choice selects between the two max-attempts
                    // messages.
                    if (compAPIAuth.canLaunchResetPasswordWorkflow(contextRef.get(), request.getPhonebookEntry())) {
                        resultCode = LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET;
                    } else {
                        resultCode = LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET;
                    }
                }

                else if (response.isMaxPasswordResetTriesReached()) {
                    resultCode = LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED;
                }

                else {
                    resultCode = LoginResultCode.getCodeForStatus(response.getStatus());
                }
            } else {
                resultCode = LoginResultCode.getCodeForStatus(response.getStatus());
            }

            broadcastLoginError(resultCode, request);
            
            return;
        }

        // A PasswordExpired response without the feature bit is not taken by
        // handlePasswordExpired, so it is reported here as GENERIC_ERROR.
        if (isPasswordChangeRequired(response)) {
            broadcastLoginError(LoginResultCode.GENERIC_ERROR, request);
            return;
        }
        
        // Checked after the status tests, so both Success and a handled PasswordExpired are
        // refused on a read-only server.
        if (response.isReadOnlyServer()) {
            broadcastLoginError(LoginResultCode.READ_ONLY_SERVER, request);
            return;
        }

        if (response.getStatus() == AuthenticateResponse.LoginStatus.Success || response.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired) {

            // The host is told about the initial login before any follow-up step runs, so it
            // receives the response even if a later step fails.
            IAuthenticationComponentHostingApplication compApi = IAuthenticationComponentHostingApplication.getInstance();
            if (compApi != null) {
                compApi.onInitialLoginCompleted(contextRef.get(), response, request.getPhonebookEntry());
            }

        }
         else {
             broadcastLoginError(LoginResultCode.getCodeForStatus(response.getStatus()), request);
             return;
         }
         // Starts the step chain. The chain can also be re-entered later from the broadcast
         // receivers below.
         proceedAfterAuthentication(response, request);
    }

    // Passes the response's available-features value and a fixed mask to
    // hasAvailableFeaturesHelper. The result decides which password-expired path is taken.
    private static boolean has2017Feature(final AuthenticateResponse response) {
        return response.hasAvailableFeaturesHelper(response.getAvailable2017Features(), 64L);
    }

    // Returns true only for PasswordExpired without the feature bit. handleTwoFactor also uses it
    // to switch off the trusted-device bypass.
    private static boolean isPasswordChangeRequired(final AuthenticateResponse response) {
        return (response.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired
                && !has2017Feature(response));
    }

    // Each step returns true to continue, or false after it has broadcast an error or started
    // asynchronous work that will call this method again. Every re-entry restarts from the first
    // step, so finished steps pass through on flags stored on the response (two-factor success,
    // password change success, patient accesses present, terms accepted, async tasks done). The
    // order also matters: patient accesses are loaded only after two-factor and password checks
    // have passed.
    private static void proceedAfterAuthentication(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        if (!handleTwoFactorStatus(response, request)) return;

        if (!handlePasswordExpired(response, request)) return;

        if (!loadPatientAccesses(response, request)) return;

        if (!handleTermsAndConditions(response, request)) return;

        if (!handleMyChartRefTasks(response, request)) return;

        // Success tail: the host is notified and the org id is saved before LOGIN_SUCCESS goes
        // out, so listeners can read getLastLoginOrgId right away.
        IAuthenticationComponentHostingApplication compAPIAuth = IAuthenticationComponentHostingApplication.getInstance();
        if (compAPIAuth != null) {
            compAPIAuth.onLoginCompleted(contextRef.get());
        }
        
        saveLastLoginOrgId(contextRef.get());

        broadcastLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, request);
    }

    private static boolean handleTwoFactorStatus(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        // Disabled and NotRequired pass. Unknown passes unless the server sent allowed
        // destinations, in which case it becomes GENERIC_ERROR. Any other status needs a completed
        // two-factor flow, and EnrollmentRequired selects enrollment instead of verification.
        switch (response.getTwoFactorStatus()) {
            case Disabled:
            case NotRequired:
                return true;
            case Unknown:
                if (response.getTwoFactorAllowedDestinations() != null) {
                    broadcastLoginError(LoginResultCode.GENERIC_ERROR, request);
                    return false;
                }
                return true;
            default:
                // After the two-factor receiver sets the success flag, this branch returns true
                // when the chain is re-entered.
                if (!response.isTwoFactorSuccessful()) {
                    handleTwoFactor(response, response.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired,
                            false, request);
                    return false;
                }
                return true;
        }
    }

    private static boolean loadPatientAccesses(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        // A non-null list means an earlier pass already stored the accesses, so the step is
        // skipped on re-entry.
        if (response.getPatientAccesses() != null ) return true;

        final List<PatientAccess> patientAccesses = new ArrayList<>();

        // The logged-in user's own record goes first, and proxy results are appended after it.
        if (response.isPatient()) {
            patientAccesses.add(new PatientAccess(response));
        }

        // Proxy access is loaded asynchronously for the first user of the current organization
        // context. The completion callback stores the merged list, notifies the host and re-enters
        // the chain, while this pass returns false to stop.
        if (response.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")){
            OrganizationContext orgContext = ContextProvider.get().getContext();
            UserContext userContext = ContextProvider.get().getContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
            PatientAccessServiceProvider.getInstance().createPatientAccessService(userContext).setCompleteListener(result -> {
                patientAccesses.addAll(result);
                response.setPatientAccesses(patientAccesses);
                IAuthenticationComponentHostingApplication compAPIAuth = IAuthenticationComponentHostingApplication.getInstance();
                if (compAPIAuth != null) {
                    compAPIAuth.onPatientsLoaded(patientAccesses);
                }
                proceedAfterAuthentication(response, request);
            })
                    .setErrorListener(exception -> broadcastLoginError(LoginResultCode.WEBSERVICE_ERROR, request))
                    .run();
            return false;
        }

        // Without self access and without the proxy feature, the user has no one to view, and the
        // login fails with NO_PATIENT_ACCESS.
        if (patientAccesses.size() == 0) {
            broadcastLoginError(LoginResultCode.NO_PATIENT_ACCESS, request);
            return false;
        }

        response.setPatientAccesses(patientAccesses);
        IAuthenticationComponentHostingApplication compAPIAuth = IAuthenticationComponentHostingApplication.getInstance();
        if (compAPIAuth != null) {
            compAPIAuth.onPatientsLoaded(patientAccesses);
        }
        return true;
    }

    private static boolean handlePasswordExpired(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        // Runs only for PasswordExpired with the feature bit; all other responses pass straight
        // through.
        if (response.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired && has2017Feature(response)) {
            //The password change was already completed, so the login flow continues.
            if (response.isPasswordExpiredSuccessful()) {
                return true;
            }
            
            final Context context = contextRef.get();

            // The host application supplies the password change screen, which must finish by
            // sending the local broadcast registered below.
            Intent passwordChangeActivityIntent = IAuthenticationComponentHostingApplication.getInstance().getPasswordChangeExpireActivity(context);
            IntentFilter iFilter = new IntentFilter();
            String broadcastURL = "passwordChangeFinished";
            iFilter.addAction(broadcastURL);
            
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // Unregisters a receiver left from an earlier attempt so that it cannot also resume
            // the chain.
            final BroadcastReceiver passwordChangeReceiver = LoginHelper.passwordChangeReceiver;
            if (passwordChangeReceiver != null){
                localBroadcastManager.unregisterReceiver(passwordChangeReceiver);
            }
            LoginHelper.passwordChangeReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context c, Intent i) {
                    // One-shot receiver: it unregisters itself and clears the static slot only if
                    // a newer attempt has not already replaced it.
                    localBroadcastManager.unregisterReceiver(this);
                    if (LoginHelper.passwordChangeReceiver == this){
                        LoginHelper.passwordChangeReceiver = null;
                    }
                    // A missing extra counts as failure and gives PASSWORD_EXPIRED_FAILED.
                    if (i.getBooleanExtra("passwordChangeWorkflowComplete", false)){
                        response.setPasswordExpiredSuccessful(true);
                        proceedAfterAuthentication(response, request);
                    } else {
                        broadcastLoginError(LoginResultCode.PASSWORD_EXPIRED_FAILED, request);
                    }
                }
            };
            // Registered before the activity starts so the completion broadcast cannot arrive
            // unheard.
            localBroadcastManager.registerReceiver(LoginHelper.passwordChangeReceiver, iFilter);
            context.startActivity(passwordChangeActivityIntent);
            return false;
        }
        
        return true;
    }

    private static boolean handleTermsAndConditions(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        // Any terms status except DoNotShow requires acceptance, and once accepted the flag lets
        // later passes continue.
        if (response.getShowTerms() != AuthenticateResponse.TermsStatus.DoNotShow) {
            if (response.isTermsAndConditionsSuccessful()) {
                return true;
            }

            Intent termsIntent = IAuthenticationComponentHostingApplication.getInstance().getTermsAndConditionsActivity(contextRef.get());
            IntentFilter iFilter = new IntentFilter();
            String broadcastURL = "termsConditionsFinished";
            iFilter.addAction(broadcastURL);
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(contextRef.get());
            // Follows the same replace, one-shot and re-enter pattern as the password change step,
            // with its own receiver slot.
            final BroadcastReceiver termsReceiver = LoginHelper.termsReceiver;
            if (termsReceiver != null){
                localBroadcastManager.unregisterReceiver(termsReceiver);
            }
            LoginHelper.termsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    localBroadcastManager.unregisterReceiver(this);
                    if (LoginHelper.termsReceiver == this){
                        LoginHelper.termsReceiver = null;
                    }
                    if (i.getBooleanExtra("termsConditionsWorkflowComplete", false)){
                        response.setTermsAndConditionsSuccessful(true);
                        proceedAfterAuthentication(response, request);
                    } else {
                        // Declining the terms, or finishing without the completion extra, ends the
                        // login with TERMS_AND_CONDITION_FAILED.
                        broadcastLoginError(LoginResultCode.TERMS_AND_CONDITION_FAILED, request);
                    }
                }
            };
            localBroadcastManager.registerReceiver(LoginHelper.termsReceiver, iFilter);
            contextRef.get().startActivity(termsIntent);
            return false;
        }
        return true;
    }

    private static boolean handleMyChartRefTasks(final AuthenticateResponse response, final IAuthenticationComponentAPI.LoginRequest request) {
        // Runs once per response: the receiver sets this flag before re-entering the chain.
        if (response.isMyChartRefAsyncLoginDone()) {
            return true;
        }

        IntentFilter iFilter = new IntentFilter();
        String broadcastURL = "mychartRefTasksFinished";
        iFilter.addAction(broadcastURL);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(contextRef.get());
        // Follows the same receiver-replacement pattern as the other waiting steps.
        final BroadcastReceiver mychartRefReceiver = LoginHelper.mychartRefReceiver;
        if (mychartRefReceiver != null){
            localBroadcastManager.unregisterReceiver(mychartRefReceiver);
        }
        LoginHelper.mychartRefReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                localBroadcastManager.unregisterReceiver(this);
                if (LoginHelper.mychartRefReceiver == this){
                    LoginHelper.mychartRefReceiver = null;
                }
                if (i.getBooleanExtra("mychartRefTasksComplete", false)){
                    response.setMyChartRefAsyncLoginDone(true);
                    proceedAfterAuthentication(response, request);
                } else {
                    // A failure of the async tasks has no dedicated code, so it is reported as
                    // GENERIC_ERROR.
                    broadcastLoginError(LoginResultCode.GENERIC_ERROR, request);
                }
            }
        };
        localBroadcastManager.registerReceiver(LoginHelper.mychartRefReceiver, iFilter);
        IAuthenticationComponentHostingApplication compAPIAuth = IAuthenticationComponentHostingApplication.getInstance();
        // The host performs its login tasks and is expected to send the action registered above
        // with a boolean completion extra.
        compAPIAuth.performAsyncLoginTasks(contextRef.get());

        return false;
    }

    // Builds the user context from the first user of the current organization context. Enrollment
    // first fetches two-factor information asynchronously and reports a fetch failure as
    // WEBSERVICE_ERROR. Verification launches at once: the comma-separated destinations are split
    // on a quoted, literal comma, for example "a,b" gives ["a","b"], and trusted devices are
    // bypassed only when the server allows it and no password change is pending.
    private static void handleTwoFactor(final AuthenticateResponse response, final boolean enrollment, final boolean bypassDeviceTrustedIfAllowed, final IAuthenticationComponentAPI.LoginRequest request) {
        IAuthenticationComponentAPI authApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        ContextProvider contextProvider = ContextProvider.get();
        IPEOrganization org = ContextProvider.get().getContext().getOrganization();
        List<IPEUser> users = ContextProvider.get().getContext().getUsers();
        final UserContext userContext = contextProvider.getContext(org, users.get(0));

        final Context context = contextRef.get();
        if (enrollment) {
            authApi.loadTwoFactorInformation(userContext, info -> {
                Intent twoFactorIntent = authApi.getIntentForTwoFactorEnrollment(context, userContext, info);
                launchTwoFactorActivity(response, twoFactorIntent, request);
            }, webServiceFailedException -> broadcastLoginError(LoginResultCode.WEBSERVICE_ERROR, request));
        } else {
            boolean shouldBypassDeviceTrusted = response.isAllowTrustedDevices() && !isPasswordChangeRequired(response);
            Intent twoFactorIntent = authApi.getIntentForTwoFactorAuthentication(
                    context,
                    userContext,
                    response.getTwoFactorAllowedDestinations().split(Pattern.quote(",")),
                    shouldBypassDeviceTrusted);
            launchTwoFactorActivity(response, twoFactorIntent, request);
        }
    }
    // One slot per waiting step lets a repeated attempt unregister the stale receiver before it
    // registers a new one.
    private static BroadcastReceiver twoFactorReceiver, passwordChangeReceiver, mychartRefReceiver, termsReceiver;

    // Same waiting pattern as the other steps. A completed flow marks two-factor as successful and
    // re-enters the chain, and anything else gives TWO_FACTOR_FAILED.
    private static void launchTwoFactorActivity(final AuthenticateResponse response, final Intent twoFactorIntent, final IAuthenticationComponentAPI.LoginRequest request) {
        Context context = contextRef.get();

        IntentFilter iFilter = new IntentFilter();
        String broadcastURL = "twoFactorFinished";

        iFilter.addAction(broadcastURL);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (twoFactorReceiver != null){
            localBroadcastManager.unregisterReceiver(twoFactorReceiver);
        }
        twoFactorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                localBroadcastManager.unregisterReceiver(this);
                if (twoFactorReceiver == this){
                    twoFactorReceiver = null;
                }
                if (i.getBooleanExtra("twoFactorWorkflowComplete", false)){
                    response.setTwoFactorSuccessful(true);
                    proceedAfterAuthentication(response, request);
                } else {
                    broadcastLoginError(LoginResultCode.TWO_FACTOR_FAILED, request);
                }
            }
        };
        // Registered before startActivity so the result broadcast cannot be missed.
        localBroadcastManager.registerReceiver(twoFactorReceiver, iFilter);

        context.startActivity(twoFactorIntent);
    }
}
