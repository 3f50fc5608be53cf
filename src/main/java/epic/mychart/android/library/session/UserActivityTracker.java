package epic.mychart.android.library.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.LogoutController;

/**
 * Logs the user out after the organization's idle time without use of the app.
 */
public final class UserActivityTracker {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sTimeout = UserActivityTracker::onIdleTimeout;
    private static long sIdleTimeoutMillis;
    private static boolean sRunning;

    private UserActivityTracker() {
    }

    /** The idle time (ms) the signed-in organization allows; 0 for none. */
    public static void initialize(long idleTimeoutMillis) {
        sIdleTimeoutMillis = idleTimeoutMillis;
    }

    public static void start() {
        sRunning = true;
        reset();
    }

    public static void stop() {
        sRunning = false;
        sHandler.removeCallbacks(sTimeout);
    }

    /** The user did something: the idle time starts again. */
    public static void reset() {
        sHandler.removeCallbacks(sTimeout);
        if (sRunning && sIdleTimeoutMillis > 0) {
            sHandler.postDelayed(sTimeout, sIdleTimeoutMillis);
        }
    }

    private static void onIdleTimeout() {
        stop();
        Context context = MyChartManager.getMyChartManager().getContext();
        if (context != null) {
            new LogoutController().logout(context, true, true, null);
        }
    }
}
