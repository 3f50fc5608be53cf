/*
 * Reports through a listener whether the wallet package is installed, by asking the activity's
 * package manager for that package's info. The answer is given synchronously, before
 * checkGooglePaySupport returns.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the device can pay with Google Pay: its wallet app must be installed.
 */
public class GooglePayUtil {
    public interface IGooglePaySupportListener {
        void onGooglePaySupportChecked(boolean isGooglePayAvailable);
    }

    private static final String GOOGLE_PAY_PACKAGE = "com.google.android.apps.walletnfcrel";

    private GooglePayUtil() {
    }

    public static void checkGooglePaySupport(Activity activity, IGooglePaySupportListener listener) {
        boolean available = false;
        // A null activity reports the service as unavailable without any lookup.
        if (activity != null) {
            try {
                activity.getPackageManager().getPackageInfo(GOOGLE_PAY_PACKAGE, 0);
                available = true;
            } catch (PackageManager.NameNotFoundException e) {
                available = false;
            }
        }
        // The listener is called exactly once on every path.
        listener.onGooglePaySupportChecked(available);
    }
}
