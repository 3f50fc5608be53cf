/*
 * Static checks a screen makes before touching its UI or the network: whether an activity is still
 * usable, and whether an active network is connected.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks on the state of a screen and of the network.
 */
public final class LayoutUtil {
    private LayoutUtil() {
    }

    /** The activity exists and is neither finishing nor destroyed. */
    public static boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of any active network both count as
        // offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The activity must not be null. For any non-null activity the result is the negation of
     * isActivityAvailable.
     */
    public static boolean isActivityFinishing(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
