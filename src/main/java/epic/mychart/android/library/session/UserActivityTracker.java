package epic.mychart.android.library.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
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
    private static final List<WPAPIIdleTimer.IWPOnIdleTimeoutListener> sListeners = new ArrayList<>();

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

    /** Told when the idle time ran out, before the logout, and once the logout is under way. */
    public static void addIdleTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        sListeners.add(listener);
    }

    public static void removeIdleTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        sListeners.remove(listener);
    }

    private static void onIdleTimeout() {
        stop();
        for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : new ArrayList<>(sListeners)) {
            listener.onIdleTimeout();
        }
        Context context = MyChartManager.getMyChartManager().getContext();
        if (context != null) {
            new LogoutController().logout(context, true, true, null);
        }
        for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : new ArrayList<>(sListeners)) {
            listener.onIdleTimeoutComplete();
        }
    }
}
