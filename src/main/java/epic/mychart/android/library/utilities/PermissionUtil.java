/*
 * Routes runtime-permission requests through the activity. requestPermissions calls onGranted at
 * once when every permission is already held. Otherwise it stores the callback on the activity and
 * starts the system request with the activity's shared request code. The activity then hands the
 * user's answer to the stored callback.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Asks for runtime permissions through a MyChartActivity, which reports the answer.
 */
public final class PermissionUtil {
    /** What to do when the user denied a permission before. */
    public enum DeniedPermissionBehaviorEnum {
        SHOW_IF_NEVER_ASK_AGAIN
    }

    public interface PermissionCallback {
        void onDenied();

        void onPermanentlyDenied();

        void onDismissed();

        void onGranted();
    }

    private PermissionUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted permissions answer at once; otherwise the activity asks and answers the callback. */
    public static void requestPermissions(MyChartActivity activity, String[] permissions, DeniedPermissionBehaviorEnum behavior,
                                          int rationaleTitle, int rationaleMessage, PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission must already be held to skip the request. If one is missing, the
            // whole array goes to the system dialog. An empty array leaves granted true, so
            // onGranted fires at once.
            granted &= hasPermission(activity, permission);
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        // The callback is stored before the request starts, so it is in place when the result
        // arrives.
        activity.setPermissionCallback(callback);
        ActivityCompat.requestPermissions(activity, permissions, MyChartActivity.PERMISSION_REQUEST_CODE);
    }
}
