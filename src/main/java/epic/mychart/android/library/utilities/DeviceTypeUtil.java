/*
 * Answers one question about the running Android release: whether its API level is Q or later, the
 * level from which a feature needs its own permission setup step.
 */
package epic.mychart.android.library.utilities;

import android.os.Build;

/**
 * What the device's Android asks of a feature before it can run.
 */
public final class DeviceTypeUtil {
    private DeviceTypeUtil() {
    }

    /** Android 10 and later ask for location in a step of its own, which the setup explains first. */
    public static boolean requiresPermissionSetup() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
