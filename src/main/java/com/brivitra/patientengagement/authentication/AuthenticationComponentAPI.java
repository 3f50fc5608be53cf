/*
 * Implements the authentication component's public API: factories for two-factor fragments and
 * intents, the choice of login screen, queries on the restricted-access session, and the lifecycle
 * of restricted-access device tokens. The token methods share two pieces of state, the
 * AuthenticationSession singleton and RestrictedAccessTokenStore. A token is stored only after
 * createRestrictedAccessToken gets a complete server response. loginWithRestrictedAccessToken then
 * reads that token back, reuses a live session or authenticates with the token, and builds a new
 * session on success. Recreating or removing a token clears both the stored token and the session,
 * and recreating then runs the create path again.
 */
package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.models.TokenResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessTokenImpl;
import com.brivitra.patientengagement.authentication.models.AuthenticatedPatientContext;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.session.AuthenticationSession;
import com.brivitra.patientengagement.authentication.tokens.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorUtilities;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.utilities.AuthenticationWebService;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.twofactor.OnboardingFragment;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorVerifyInformationFragment;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

    /**
     * Fixed at construction. getClassForLogin reads it to decide whether the old login screen from
     * the MyChartRef component may be used.
     */
    private boolean _useNewLoginPage;

    public AuthenticationComponentAPI(boolean useNewLoginPage) {
        _useNewLoginPage = useNewLoginPage;
    }

    @Override
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> completeListener, OnWebServiceErrorListener errorListener) {
        // Listeners are attached before run() so the server result reaches the caller's callbacks.
        // The method returns before that result arrives.
        IWebService webService = AuthWebServices.getInstance().getTwoFactorInfo(userContext, false);
        webService.setCompleteListener(completeListener);
        webService.setErrorListener(errorListener);
        webService.run();
    }

    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext) {
        // The organization is dereferenced directly, so a UserContext without an organization
        // throws NullPointerException here.
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext) {
        return OnboardingFragment.newInstance(userContext, TwoFactorWorkflow.OptIn);
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation verifyInformation) {
        // The fragment needs the concrete TwoFactorInformation model. Any other implementation, or
        // null (instanceof is false for null), makes this return null.
        if (!(verifyInformation instanceof TwoFactorInformation)) {
            return null;
        }
        // Offers the opposite of the user's current state: isOptedIn() true gives OptOut, false
        // gives OptIn.
        TwoFactorWorkflow twoFactorWorkflow = verifyInformation.isOptedIn() ? TwoFactorWorkflow.OptOut : TwoFactorWorkflow.OptIn;
        return TwoFactorVerifyInformationFragment.newInstance(userContext, ((TwoFactorInformation)verifyInformation), twoFactorWorkflow);
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, String[] deliveryMethods, boolean isOptedIn) {
        // The raw delivery-method strings are converted by TwoFactorUtilities into the form the
        // activity's intent factory takes.
        return TwoFactorAuthenticationActivity.createIntent(context, userContext, TwoFactorUtilities.parseDeliveryMethods(deliveryMethods), isOptedIn);
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation verifyInformation) {
        // Same concrete-type rule as the opt-in fragment: any other implementation or null gives a
        // null intent.
        if (!(verifyInformation instanceof TwoFactorInformation)) {
            return null;
        }
        return TwoFactorEnrollmentActivity.createIntent(context, userContext, ((TwoFactorInformation)verifyInformation));
    }

    @Override
    public Class<? extends Activity> getClassForLogin() {
        // Order of precedence: the new-login flag wins first. Otherwise the old login class comes
        // from the MyChartRef component when one is registered. LoginActivity is the fallback when
        // no such component exists.
        if (useNewLoginPage()) {
            return LoginActivity.class;
        }
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            return myChartRefComponentAPI.getClassForOldLogin();
        }
        return LoginActivity.class;
    }

    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        // Only checks that a session object exists. Unlike loginWithRestrictedAccessToken, it does
        // not look at whether the session's user has timed out.
        AuthenticatedPatientContext session = AuthenticationSession.getInstance().getSession();
        return session != null;
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return AuthenticationSession.getInstance().getOrganization();
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        AuthenticationSession.getInstance().clear();
    }

    @Override
    public void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String username, final ICreateRestrictedAccessTokenListener listener) {
        IApplicationComponentAPI mpgsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Any missing dependency reports onError(null) at once, with no network call and nothing
        // stored.
        if (context == null || mpgsComponentAPI == null || userContext == null || userContext.getOrganization() == null) {
            listener.onError(null);
            return;
        }

        // The org id and username are captured now so the asynchronous callback stores the token
        // against the organization and user that asked for it.
        final String orgId = userContext.getOrganization().getIdentifier();
        final String finalUsername = username;
        // The request carries the device name and application id from the Application component,
        // plus the token type's value.
        IWebService restrictedAccessTokenRequest = AuthWebServices.getInstance().getRestrictedAccessToken(userContext, mpgsComponentAPI.getDeviceName(), tokenType.getValue(), mpgsComponentAPI.getApplicationId());
        restrictedAccessTokenRequest.setCompleteListener(new OnWebServiceCompleteListener<TokenResponse>() {
            @Override
            public void onWebServiceComplete(TokenResponse data) {
                // Success needs a token, a user id and a registered MyChartRef component. If any
                // is missing, onError(null) is called and nothing is saved. The user id is checked
                // but never stored.
                if (data == null || data.getToken() == null || data.getUserId() == null || ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class) == null) {
                    listener.onError(null);
                    return;
                }
                // The token is saved before onSuccess is called, keyed by token type, with the
                // captured username and org id.
                RestrictedAccessTokenStore.saveTokens(context, tokenType, data.getToken(), finalUsername, orgId);
                listener.onSuccess();
            }
        });
        restrictedAccessTokenRequest.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                listener.onError(e.getMessage());
            }
        });
        restrictedAccessTokenRequest.run();
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType type) {
        return RestrictedAccessTokenStore.loadTokens(type);
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType type, String username) {
        return RestrictedAccessTokenStore.hasTokens(type, username);
    }

    @Override
    public void loginWithRestrictedAccessToken(final Context context, final RestrictedAccessTokenType type, final IPhonebookEntry phonebookEntry, final IPETheme theme, final IRestrictedAccessTokenLoginListener listener) {
        RestrictedAccessTokenImpl tokenInfo = RestrictedAccessTokenStore.loadTokens(type);
        // Refuses when there is no stored token, when its values are incomplete, or when it
        // belongs to another org than the chosen phonebook entry. Each case calls onError(null)
        // before any session or theme change.
        if (tokenInfo == null || !tokenInfo.hasValues() || !StringUtils.isEqual(tokenInfo.getOrgId(), phonebookEntry.getOrgId())) {
            listener.onError(null);
            return;
        }
        // The supplied theme is applied at once. loadThemeAsync may replace it later if the server
        // theme loads.
        AuthenticationSession.getInstance().setTheme(theme);
        loadThemeAsync(phonebookEntry);
        AuthenticatedPatientContext session = AuthenticationSession.getInstance().getSession();

        // A live session whose user has not timed out is handed back directly, with no network
        // call.
        if (session != null && session.getUser() != null && !session.getUser().isTimeout()) {
            listener.onLogin(session);
            return;
        }

        // Logs in as the stored username, using the stored token value as a DEVICE_TOKEN
        // credential.
        LoginRequest loginRequest = new LoginRequest(phonebookEntry, tokenInfo.getUsername(), tokenInfo.getTokenValue(), LoginRequest.AuthType.DEVICE_TOKEN, false);
        OnWebServiceCompleteListener<AuthenticateResponse> completeListener = new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onWebServiceComplete(AuthenticateResponse data) {
                // The response status is mapped to a result code. Only SUCCESS creates a session
                // and returns. Every other case falls through to a single onError(errorMsg).
                LoginHelper.LoginResultCode privacyErrorCode = LoginHelper.LoginResultCode.getCodeForStatus(data.getStatus());
                String errorMsg = null;
                switch (privacyErrorCode) {
                    case SUCCESS:
                        AuthenticatedPatientContext authenticatedPatientContext = AuthenticationSession.getInstance().createSession(data, phonebookEntry);
                        listener.onLogin(authenticatedPatientContext);
                        return;
                    // Result codes meaning the token or account can no longer be used clear the
                    // stored token for this type. After that, the next attempt fails fast at the
                    // check above with onError(null). Unrecognised codes reach default and keep
                    // the token; for example, an unknown status gives the general message and
                    // leaves the token in place.
                    case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                        RestrictedAccessTokenStore.clearTokens(type);
                        errorMsg = context.getString(R.string.wp_rat_covid_login_error_secondary_login);
                        break;
                    case USERNAME_PASSWORD_FAILED:
                    case LOGIN_INACTIVE:
                    case LOGIN_DELETED:
                    case LOGIN_EXPIRED:
                    case PROXY_ONLY:
                    case NO_PATIENT_ACCESS:
                    case MAX_ATTEMPTS_EXCEEDED:
                    case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                    case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                        RestrictedAccessTokenStore.clearTokens(type);
                        errorMsg = context.getString(R.string.wp_rat_covid_login_error_account_inactive);
                        break;
                    case SECONDARY_LOGIN_PASSWORD_CHANGED:
                        RestrictedAccessTokenStore.clearTokens(type);
                        errorMsg = context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_changed);
                        break;
                    default:
                        errorMsg = context.getString(R.string.wp_rat_covid_login_error_general);
                        break;
                }
                listener.onError(errorMsg);
            }
        };
        OnWebServiceErrorListener errorListener = new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException webServiceFailedException) {
                // Transport failures keep the stored token and report a generic server-error
                // string, so a retry can still use the token.
                listener.onError(context.getString(R.string.wp_generic_failed_servererror));
            }
        };
        // This service takes its listeners as arguments instead of through setters. run() starts
        // the request.
        IWebService webService = AuthenticationWebService.getInstance().authenticate(loginRequest, completeListener, errorListener);
        webService.run();
    }

    @Override
    public void recreateRestrictedAccessTokenIfNeeded(final Context context, final UserContext userContext, final RestrictedAccessTokenType tokenType,
                                                      final String username, final ICreateRestrictedAccessTokenListener listener) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Missing dependencies are reported as success, not error. In that case no token is
        // removed or created.
        if (applicationComponentAPI == null || userContext == null) {
            listener.onSuccess();
            return;
        }

        RestrictedAccessTokenImpl tokenInfo = RestrictedAccessTokenStore.loadTokens(tokenType);
        // With no stored token there is nothing to recreate, so this reports success without
        // creating a new token. A token is created only when one already existed.
        if (tokenInfo == null || StringUtils.isNullOrWhiteSpace(tokenInfo.getTokenValue())) {
            listener.onSuccess();
            return;
        }

        final List<String> tokens = new ArrayList<>();
        tokens.add(tokenInfo.getTokenValue());
        // The local token and session are cleared before the server call. If that call fails,
        // onError is raised with no local token left and no new one created.
        RestrictedAccessTokenStore.clearTokens(tokenType);
        AuthenticationSession.getInstance().clear();
        IWebService recreateTokenRequest = AuthWebServices.getInstance().removeRestrictedAccessTokens(userContext, applicationComponentAPI.getDeviceId(), tokens, tokenType.getValue());
        recreateTokenRequest.setCompleteListener(new OnWebServiceCompleteListener<Object>() {
            @Override
            public void onWebServiceComplete(Object data) {
                // Once the server has removed the old token, a fresh one is requested with the
                // same arguments. The listener is handed on, so it hears the creation's result.
                handleRecreatedToken(context, userContext, tokenType, username, listener, data);
            }
        });
        recreateTokenRequest.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                listener.onError(e.getMessage());
            }
        });
        recreateTokenRequest.run();

    }

    @Override
    public void removeRestrictedAccessToken(UserContext userContext, RestrictedAccessTokenType tokenType, boolean removeFromServer) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Returns silently; there is no listener to notify.
        if (applicationComponentAPI == null || userContext == null) {
            return;
        }

        RestrictedAccessTokenImpl tokenInfo = RestrictedAccessTokenStore.loadTokens(tokenType);
        if (tokenInfo == null || StringUtils.isNullOrWhiteSpace(tokenInfo.getTokenValue())) {
            //no token
            return;
        }

        final List<String> tokens = new ArrayList<>();
        tokens.add(tokenInfo.getTokenValue());
        // Server removal is fire-and-forget: no listeners are attached. The local clear below
        // happens at once, whatever the server's result.
        if (removeFromServer) {
            IWebService webService = AuthWebServices.getInstance().removeRestrictedAccessTokens(userContext, applicationComponentAPI.getDeviceId(), tokens, tokenType.getValue());
            webService.run();
        }

        RestrictedAccessTokenStore.clearTokens(tokenType);
        // The session is cleared with the token so that a session from the removed token does not
        // outlive it.
        AuthenticationSession.getInstance().clear();
    }

    /**
     * The removal response is ignored. Only the create step's outcome reaches the listener.
     */
    private void handleRecreatedToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String username, ICreateRestrictedAccessTokenListener listener, Object data) {
        createRestrictedAccessToken(context, userContext, tokenType, username, listener);
    }

    private void loadThemeAsync(IPhonebookEntry entry) {
        // A theme can only be fetched when the MyChartRef component is registered and also
        // implements the hosting-application interface. Otherwise getInstance returns null and the
        // method does nothing.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication authenticationHostingApp = IAuthenticationComponentHostingApplication.getInstance();

        if (myChartRefComponentAPI == null || authenticationHostingApp == null) {
            return;
        }

        IAuthenticationComponentHostingApplication.IThemeListener themeListener = new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme theme) {
                // Replaces the theme set in loginWithRestrictedAccessToken. On failure nothing
                // happens, so the supplied theme stays in effect.
                AuthenticationSession.getInstance().setTheme(theme);
            }

            @Override
            public void onThemeFailed() {

            }
        };
        // The branding flag is true exactly when the entry has a website branding URL. The
        // language comes from the MyChartRef component.
        authenticationHostingApp.loadThemeForServer(entry, entry.getWebsiteBrandingUrl() != null, myChartRefComponentAPI.getLanguageString(), themeListener);
    }

    private boolean useNewLoginPage() {
        return _useNewLoginPage;
    }
}
