/*
 * Static helpers that run in order around a login. setupServer and setupUser register the
 * organization and the authenticated user with the session store and the shared context provider.
 * loadTermsConditions and acceptTermsConditions handle the terms, and completeLogin tells the
 * server the login is done before finishLogin starts session tracking. The legacy requests all use
 * the session's current user index, so the server and user must be set up first. authenticate
 * checks a password again against the current server and maps the reply onto LoginResult.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.utilities.AuthenticationWebService;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.session.ListenerBus;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.util.Collections;

/**
 * The SDK's side of a login: it takes the session's server and user in, completes the login
 * (terms), and checks the user's password again when a screen asks for it.
 */
public final class AuthenticationService {
    public enum LoginResult {
        Success, LoginFailed, PasswordExpired, TermsConditionsLoadFailed, TermsConditionsDeclined, LoginServerError;

        /**
         * Statuses meaning the account cannot log in (failed, inactive, deleted, expired, too many
         * attempts) all become LoginFailed. Any status not listed here becomes LoginServerError.
         */
        public static LoginResult fromStatus(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.LoginStatus status) {
            switch (status) {
                case Success:
                    return Success;
                case PasswordExpired:
                    return PasswordExpired;
                case Failed:
                case LoginInactive:
                case LoginDeleted:
                case LoginExpired:
                case MaxAttemptsExceeded:
                    return LoginFailed;
                default:
                    return LoginServerError;
            }
        }
    }

    public interface LoginCallback {
        void onSucceeded();

        void onFailed(LoginResult loginResult);
    }

    public interface TermsConditionsListener {
        void onTermsConditionsLoaded(TermsConditions conditions);

        void onFailed();
    }

    public interface AcceptTermsListener {
        void onFailed();

        void onSucceeded();
    }

    public interface LoginCompletionListener {
        void onLoginCompleted(String response);
    }

    private AuthenticationService() {
    }

    /** The session's server: remembered among the user's organizations and made current. */
    public static void setupServer(Context context, WebServer server) {
        // A null server changes nothing and leaves the previous server in place.
        if (server == null) {
            return;
        }
        // The session, the shared context provider and the saved preferences all receive the same
        // server, so the organization is current in memory and is also kept for the next launch.
        SessionStore.setServer(context, server);
        ContextProvider.get().updateOrganization(server);
        LoginPreferences.saveWebServer(server);
        PreferenceStore.putString("PrefOrgId", server.getOrgId());
    }

    public static void setupUser(WebServer server, AuthenticateResponse user) {
        // Both must be present. Otherwise neither the user nor the login count changes.
        if (server != null && user != null) {
            ContextProvider.get().updateUser(server, Collections.<IPEUser>singletonList(user));
            // The login count increases only here, once for each user that is set up.
            DeviceSettings.incrementLoginCount();
        }
    }

    /** A login needing no terms is complete: the session's idle timer and listeners start. */
    public static void finishLogin() {
        // While the login is still incomplete, for example with terms left to accept, tracking
        // waits. completeLogin calls this method again after the server confirms.
        if (!SessionStore.isLoginIncomplete()) {
            UserActivityTracker.start();
            ListenerBus.enable();
        }
    }

    /** Organizations branded by an affiliate get their branding from the home server. */
    public static void loadAffiliateBranding() {
        WebServer server = SessionStore.getServer();
        // With no server or no branding URL, nothing is loaded and the current branding stays.
        if (server == null || server.getWebsiteBrandingUrl() == null) {
            return;
        }
        // Branding is requested in the current locale's language tag. On success it is stored on
        // the server captured here, and a failure is ignored.
        BrandingLoader.loadBranding(server.getWebsiteBrandingUrl(), true, LocaleUtil.getLocale().toLanguageTag(), new BrandingLoader.BrandingCallback() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration configuration) {
                server.setBrandingConfiguration(configuration);
            }

            @Override
            public void onBrandingFailed() {
            }
        });
    }

    /** Checks the signed-in user's password with the server. */
    public static void authenticate(String username, String password, LoginCallback callback) {
        // Uses the session's current server, so an organization must already be set up.
        WebServer server = SessionStore.getServer();
        IAuthenticationComponentAPI.LoginRequest request = new IAuthenticationComponentAPI.LoginRequest(server, username, password, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, false);
        // The reply status is mapped through fromStatus. A transport error, unlike a refused
        // login, is reported as LoginServerError, and run() starts the request immediately.
        AuthenticationWebService.getInstance().authenticate(request, response -> {
            LoginResult result = LoginResult.fromStatus(response.getStatus());
            // Only Success reaches onSucceeded. PasswordExpired and every failing status go to
            // onFailed with their mapped result.
            if (result == LoginResult.Success) {
                callback.onSucceeded();
            } else {
                callback.onFailed(result);
            }
        }, error -> callback.onFailed(LoginResult.LoginServerError)).run();
    }

    /** The terms (or only the proxy disclaimer) the user is to accept. */
    public static void loadTermsConditions(boolean forProxies, TermsConditionsListener listener) {
        // The request body carries forProxies as "true" or "false" and runs for the session's
        // current user index.
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // A reply that does not parse, or parses without text, counts as a failure, so the
                // listener never receives terms without text.
                TermsConditions terms = XmlParseUtil.parse(xml, "TermsConditions", TermsConditions.class);
                if (terms == null || terms.getText() == null) {
                    listener.onFailed();
                } else {
                    listener.onTermsConditionsLoaded(terms);
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onFailed();
            }
        }).executeLegacy("GetTermsConditions", "<GetTermsConditionsRequest><ForProxies>" + forProxies + "</ForProxies></GetTermsConditionsRequest>", SessionStore.getCurrentUserIndex());
    }

    public static void acceptTermsConditions(AcceptTermsListener listener) {
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // Any reply counts as accepted, and its body is not read.
                listener.onSucceeded();
            }

            @Override
            public void onError(LoadError error) {
                listener.onFailed();
            }
        }).executeLegacy("AcceptTermsConditions", "<AcceptTermsConditionsRequest/>", SessionStore.getCurrentUserIndex());
    }

    /** Tells the server the login is complete; the user's own record becomes the current one. */
    public static void completeLogin(LoginCompletionListener listener) {
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // These steps run before finishLogin, which starts tracking only once the session
                // no longer reports an incomplete login. Index 0 is set as the current user.
                AuthenticateResponse user = SessionStore.getUser();
                if (user != null) {
                    user.setLoginComplete(true);
                    SessionStore.setCurrentUserIndex(MyChartManager.getMyChartManager().getContext(), 0);
                    finishLogin();
                }
                // The listener receives the raw response on success, even when no user was found,
                // and null on error. Null is therefore its only failure signal.
                listener.onLoginCompleted(response);
            }

            @Override
            public void onError(LoadError error) {
                listener.onLoginCompleted(null);
            }
        }).executeLegacy("CompleteLogin", "<CompleteLoginRequest/>", SessionStore.getCurrentUserIndex());
    }

    /** The result a login screen returns when the login did not go through. */
    public static Intent createResultIntent(LoginResult loginResult) {
        Intent intent = new Intent();
        // A null result gives an intent with no extra. The result is stored under its enum name,
        // so a reader can turn it back with LoginResult.valueOf.
        if (loginResult != null) {
            intent.putExtra("AuthenticationService#LoginResult", loginResult.name());
        }
        return intent;
    }
}
