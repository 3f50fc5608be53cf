/*
 * Shows the system biometric prompt for a named user and reports the outcome through
 * IOnBiometricLogin. Both showBiometricPrompt overloads build the same PromptInfo, main-thread
 * executor and callback, and differ only in the host passed to BiometricPrompt.
 * isBiometricAvailable tells callers whether to offer the prompt at all. Only strong biometrics
 * are requested, with no device credential fallback.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.R;

import java.util.concurrent.Executor;

public class BiometricUtils {
    private BiometricUtils() {}

    /**
     * Success goes to onSuccess, the two lockout codes go to onMaxAttempts, and the three cancel
     * codes go to onCancel. Any other error code goes to onFailure.
     */
    private static BiometricPrompt.AuthenticationCallback getAuthenticationCallback(IOnBiometricLogin listener) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                listener.onSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                switch (errorCode) {
                    case BiometricPrompt.ERROR_LOCKOUT:
                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        listener.onMaxAttempts();
                        break;
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        listener.onCancel();
                        break;
                    default:
                        listener.onFailure();
                }

            }

            // A single unrecognized attempt leaves the prompt open, so the listener isn't told;
            // only a later success or error ends the prompt.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        };
    }

    /**
     * Because this is the main-thread executor, every listener method runs on the UI thread.
     */
    private static Executor getExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * A negative button text is required because device credential fallback is off. No
     * confirmation tap is asked for after a match.
     */
    private static BiometricPrompt.PromptInfo getPromptInfo(Context context, String username) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.wp_login_biometric_popup_title, username))
                .setSubtitle(context.getString(R.string.wp_login_biometric_popup_subtitle))
                .setNegativeButtonText(context.getString(R.string.wp_generic_cancel))
                .setDeviceCredentialAllowed(false)
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    /**
     * True when strong biometrics are ready. On Android 10 only, an unknown status falls back to
     * checking weak biometrics. Any other result, such as no biometrics enrolled, gives false.
     */
    public static boolean isBiometricAvailable(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        int authenticationResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (authenticationResult == BiometricManager.BIOMETRIC_SUCCESS) {
            return true;
        }
        if (authenticationResult == BiometricManager.BIOMETRIC_STATUS_UNKNOWN && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            authenticationResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);

            return authenticationResult == BiometricManager.BIOMETRIC_SUCCESS;
        }
        return false;
    }

    /**
     * Returns without calling the listener if the fragment has no context, as when it is detached.
     */
    public static void showBiometricPrompt(Fragment fragment, String username, IOnBiometricLogin listener) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(context, username);
        Executor executor = getExecutor(context);
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(listener);
        BiometricPrompt prompt = new BiometricPrompt(fragment, executor, authenticationCallback);
        prompt.authenticate(promptInfo);
    }

    public static void showBiometricPrompt(FragmentActivity fragmentActivity, String username, IOnBiometricLogin listener) {
        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(fragmentActivity, username);
        Executor executor = getExecutor(fragmentActivity);
        BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback(listener);
        BiometricPrompt prompt = new BiometricPrompt(fragmentActivity, executor, authenticationCallback);
        prompt.authenticate(promptInfo);
    }

    /**
     * onCancel and onFailure default to no-ops, so an implementer must handle only success and
     * lockout.
     */
    public interface IOnBiometricLogin {
        void onSuccess();
        void onMaxAttempts();
        default void onCancel() {}
        default void onFailure() {}
    }
}
