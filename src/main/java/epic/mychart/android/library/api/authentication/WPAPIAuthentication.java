/*
 * Each login method builds a LoginTask, which loads the phonebook, picks and saves the
 * organization, builds an OrganizationLogin, and registers for LoginHelper's local login
 * broadcasts before running the step for that method. finish is the one end of every path: it
 * unregisters the receiver, clears the session on failure or when the login is dropped, stores the
 * message on the result constant and calls the listener. The task's context wraps the listener's
 * and turns every startActivity into the listener's startActivityForResult, which is how the task
 * knows a screen was shown. Logout goes through LogoutController with the single static logout
 * listener.
 */
package epic.mychart.android.library.api.authentication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.LogoutController;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.function.Consumer;

/**
 * The SDK's sign-in door for the host app. A login runs through LoginHelper at the organization of
 * this app (its Branding_OrganizationID, else the last one logged in to, else the phonebook's
 * first); the screens it opens are started through the listener, and its outcome comes back to the
 * listener's onActivityResult with the request code (RESULT_OK, or RESULT_CANCELED with the
 * result getLoginResult reads).
 */
public final class WPAPIAuthentication {
    /** A screen the login opened finished, and the login goes on. */
    public static final int WP_RESULT_CONTINUE_LOGIN = IAuthenticationComponentAPI.RESULT_CONTINUE_LOGIN;
    /**
     * finish stores the result's enum name under this extra key, and getLoginResult reads it back.
     */
    private static final String RESULT_EXTRA = "epic.mychart.android.library.api.authentication.WPAPIAuthentication#result";
    /**
     * One listener for the whole process; setting another replaces it, and logout treats null as
     * no listener.
     */
    private static IWPOnLogoutListener sLogoutListener;

    /** Where the login shows its screens and reports. */
    public interface IWPOnLoginListener {
        Context getContext();

        FragmentActivity getFragmentActivity();

        void startActivityForResult(Intent intent, int requestCode);

        Fragment getFragment();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Told when a logout is done; a host with its own logout screen dismisses it itself. */
    public interface IWPOnLogoutListener {
        default void onLogoutStarted(Activity activity) {
        }

        default void onLogoutFinished(Activity activity) {
        }

        boolean shouldUseCustomUI();

        void canDismissUI();
    }

    /** How a login ended; the message is the one of the last login that ended so. */
    public enum WPLoginResult {
        SUCCESS, LOGIN_FAILED, SERVER_ERROR, MAX_ATTEMPTS_EXCEEDED, MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD,
        SECONDARY_LOGIN_WRONG_PASSCODE, SECONDARY_LOGIN_BIOMETRIC_FAILED, USER_CANCELED;

        /**
         * Starts as "" and is set by finish before the listener is called; getErrorMessage returns
         * it without using its context.
         */
        private String message = "";

        public String getErrorMessage(Context context) {
            return message;
        }

        /**
         * Three transport-style errors map to SERVER_ERROR, the two max-attempt codes that cannot
         * reset map to MAX_ATTEMPTS_EXCEEDED, and every code not listed falls to LOGIN_FAILED.
         */
        static WPLoginResult of(LoginHelper.LoginResultCode code) {
            switch (code) {
                case SUCCESS:
                    return SUCCESS;
                case WEBSERVICE_ERROR:
                case LOGIN_SERVER_ERROR:
                case NETWORK_NOT_AVAILABLE:
                    return SERVER_ERROR;
                case MAX_ATTEMPTS_EXCEEDED:
                case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                    return MAX_ATTEMPTS_EXCEEDED;
                case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                    return MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD;
                default:
                    return LOGIN_FAILED;
            }
        }
    }

    /** A login under way, as the app holds it: cancelled before it hands a screen on, its outcome is dropped. */
    private static final class LoginTask extends AsyncTask<Object, Object, Object> {
        private final IWPOnLoginListener listener;
        private final int requestCode;
        private final Context context;
        private OrganizationLogin login;
        /**
         * Set the first time a screen starts through the wrapped context; after that, cancelling
         * no longer drops the outcome.
         */
        private boolean screenHandedOn;
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Other event codes are progress events: they are ignored and the receiver stays
                // registered for the final one.
                LoginHelper.LoginResultCode code = LoginHelper.getLoginResultCode(intent);
                switch (LoginHelper.getLoginEventCode(intent)) {
                    case LOGIN_SUCCESS:
                        finish(WPLoginResult.SUCCESS, null);
                        break;
                    case LOGIN_ERROR:
                        // The error message comes from the result code together with this task's
                        // login object.
                        finish(WPLoginResult.of(code), code.getErrorMessage(context, login));
                        break;
                    default:
                        break;
                }
            }
        };

        LoginTask(IWPOnLoginListener listener, int requestCode) {
            this.listener = listener;
            this.requestCode = requestCode;
            // Every LoginHelper step receives this wrapper, so any screen it starts goes through
            // the listener rather than being started directly.
            context = new ContextWrapper(listener.getContext()) {
                @Override
                public void startActivity(Intent intent) {
                    // The screen is marked as handed on before it starts, so finish sees the mark
                    // even if a result comes back at once; FLAG_ACTIVITY_NEW_TASK is removed so
                    // the screen can be started for a result within the host's task.
                    screenHandedOn = true;
                    // The screens report to the login themselves (-1: no result of theirs is the login's)
                    listener.startActivityForResult(intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                }
            };
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Callers get the task as a handle they can cancel; start does the work through
            // callbacks, not here.
            return null;
        }

        /** Finds the organization in the phonebook, then logs in there. */
        LoginTask start(Consumer<OrganizationLogin> logIn) {
            // The phonebook loads asynchronously, so start returns the task before any login step
            // has run.
            IAuthenticationComponentHostingApplication.getInstance().loadPhonebookEntries(context, entries -> {
                // The first entry is the default, and the loop replaces it with any entry whose
                // org id equals orgId: with entries A, B, C and orgId "B" the choice is B, and
                // with no match it stays A. A null or empty list leaves null.
                IAuthenticationComponentAPI.IPhonebookEntry chosen = entries == null || entries.isEmpty() ? null : entries.get(0);
                for (int i = 0; entries != null && i < entries.size(); i++) {
                    // orgId is read again for each entry; when ids repeat, the last matching entry
                    // is chosen.
                    chosen = entries.get(i).getOrgId().equals(orgId(context)) ? entries.get(i) : chosen;
                }
                if (chosen == null) {
                    // With no phonebook entry the login ends here, before the receiver is
                    // registered and before any login step runs.
                    finish(WPLoginResult.SERVER_ERROR, context.getString(R.string.wp_login_failed_general));
                    return;
                }
                // The chosen organization is saved before logging in, whatever the outcome.
                OrganizationLoginHelper.saveOrgInPreferences(context, chosen.getOrgId());
                login = OrganizationLogin.create(context, chosen, LocaleUtil.getLocale().getLanguage(), null);
                // The receiver is registered before logIn runs, so a result broadcast sent during
                // that step is not missed.
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(LoginHelper.loginEventAction));
                logIn.accept(login);
            });
            return this;
        }

        void finish(WPLoginResult result, String message) {
            // Unregistering first means any later broadcast for this login is ignored.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // A cancel counts only before any screen was shown; once the user has seen a screen,
            // its outcome is still reported.
            boolean dropped = isCancelled() && !screenHandedOn;
            // A failure signs out and reports; a dropped success signs out without reporting; a
            // success that was not dropped only reports.
            if (result != WPLoginResult.SUCCESS || dropped) {
                // The host keeps the user from the login's first step on: a login that fails or is dropped signs them out
                UserActivityTracker.stop();
                SessionStore.clear();
                ContextProvider.get().updateOrganization(null);
            }
            if (dropped) {
                return;
            }
            // The message is set on the shared constant before the listener is told, so
            // getErrorMessage inside the callback returns this login's text; null becomes "".
            result.message = message == null ? "" : message;
            // Only SUCCESS maps to RESULT_OK; the enum name travels in the intent for
            // getLoginResult.
            listener.onActivityResult(requestCode, result == WPLoginResult.SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    new Intent().putExtra(RESULT_EXTRA, result.name()));
        }
    }

    private WPAPIAuthentication() {
    }

    /** The organization of this app, else the one last logged in to. */
    private static String orgId(Context context) {
        // A blank or whitespace branded id falls back to the saved "PrefOrgId" value; when start
        // finds no match for the id, it uses the phonebook's first entry.
        String branded = context.getString(R.string.Branding_OrganizationID);
        return StringUtils.isNullOrWhiteSpace(branded) ? PreferenceStore.getString("PrefOrgId", "") : branded;
    }

    public static AsyncTask<Object, Object, Object> login(IWPOnLoginListener listener, String username, String password, int requestCode) {
        LoginTask task = new LoginTask(listener, requestCode);
        // The lambda runs only after the phonebook has loaded and an organization has been chosen;
        // cancelling the returned task drops the outcome until a screen is shown.
        return task.start(login -> LoginHelper.loginWithUsernamePassword(task.context, login, username, password, false));
    }

    /** The passcode saved on this device for the organization logs in with the device's token. */
    public static AsyncTask<Object, Object, Object> loginWithPasscode(IWPOnLoginListener listener, String passcode, int requestCode) {
        LoginTask task = new LoginTask(listener, requestCode);
        return task.start(login -> {
            IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
            // tryPasscodeLogin's return value picks the path: -1 goes on to the device-token
            // login, 0 ends with no tries left, and any other count, for example 2, ends with the
            // wrong-passcode message for 2 tries left.
            int triesLeft = host.tryPasscodeLogin(task.context, login.getOrgId(), passcode);
            if (triesLeft == -1) {
                LoginHelper.loginWithDeviceToken(task.context, login, host.getDeviceTokenLoginUsername(login.getOrgId()), host.getDeviceLoginToken(login.getOrgId()), false);
            } else if (triesLeft == 0) {
                task.finish(WPLoginResult.MAX_ATTEMPTS_EXCEEDED, LoginHelper.LoginResultCode.MAX_ATTEMPTS_EXCEEDED.getErrorMessage(task.context, login));
            } else {
                task.finish(WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE,
                        task.context.getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, triesLeft, String.valueOf(triesLeft)));
            }
        });
    }

    /** The biometric prompt, shown over the listener's activity, logs in with the device's token. */
    public static void loginWithBiometric(IWPOnLoginListener listener, int requestCode) {
        // Unlike the other two logins, this task is not returned, so the caller cannot cancel it.
        LoginTask task = new LoginTask(listener, requestCode);
        // The prompt is shown over the listener's FragmentActivity with the entry's brand name;
        // each of its three callbacks either goes on to the token login or calls finish.
        task.start(login -> BiometricUtils.showBiometricPrompt(listener.getFragmentActivity(), login.getPhonebookEntry().getMyChartBrandName(), new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onSuccess() {
                IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
                LoginHelper.loginWithDeviceToken(task.context, login, host.getDeviceTokenLoginUsername(login.getOrgId()), host.getDeviceLoginToken(login.getOrgId()), true);
            }

            @Override
            public void onMaxAttempts() {
                // The host is told first, then the login ends with the biometric failure message.
                IAuthenticationComponentHostingApplication.getInstance().onMaxAttemptsReachedForBiometrics(task.context, login.getOrgId());
                task.finish(WPLoginResult.SECONDARY_LOGIN_BIOMETRIC_FAILED, task.context.getString(R.string.wp_login_failed_biometric_error));
            }

            @Override
            public void onCancel() {
                task.finish(WPLoginResult.USER_CANCELED, null);
            }
        }));
    }

    /** How the login the result came back from ended. */
    public static WPLoginResult getLoginResult(Intent data) {
        String result = data == null ? null : data.getStringExtra(RESULT_EXTRA);
        // Missing data or a missing extra reads as USER_CANCELED; a stored name is turned back
        // into the enum by valueOf.
        return result == null ? WPLoginResult.USER_CANCELED : WPLoginResult.valueOf(result);
    }

    public static void setOnLogoutListener(IWPOnLogoutListener listener) {
        sLogoutListener = listener;
    }

    /** Logs out; the listener set, if any, is told, and shows its own login screen. */
    public static void logout(Activity activity) {
        if (sLogoutListener != null) {
            // onLogoutStarted runs before the logout itself; its default does nothing.
            sLogoutListener.onLogoutStarted(activity);
        }
        // The third argument is true exactly when no listener is set; the listener, possibly null,
        // is passed on as well.
        new LogoutController().logout(activity, true, sLogoutListener == null, sLogoutListener);
    }

    public static boolean isPasscodeEnabled(Context context) {
        // Uses the same organization as the logins: the branded id, otherwise the last one saved.
        return DeviceSettings.hasPasscodeFor(orgId(context));
    }

    public static boolean isBiometricEnabled(Context context) {
        // True only when the setting for this organization is on and BiometricUtils reports
        // biometrics available now.
        return DeviceSettings.isFingerprintEnabledFor(orgId(context)) && BiometricUtils.isBiometricAvailable(context);
    }
}
