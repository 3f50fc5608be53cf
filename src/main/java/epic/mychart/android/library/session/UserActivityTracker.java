/*
 * Runs a single idle timer on a main-thread Handler: start arms it, each reset drops the pending
 * timeout and posts it again, and stop removes it. The timeout can only fire after start, and only
 * if initialize set a positive duration. When it fires, the tracker stops itself, tells the
 * listeners, then logs out through LogoutController and tells them again once the logout finishes.
 * All state is static, so there is one tracker per process.
 */
package epic.mychart.android.library.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.LogoutController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Logs the user out after the organization's idle time without use of the app: its listeners
 * are told before the logout and once it is done, and the app's idle-timeout screen, if it set
 * one, is shown after it (else the SDK's login).
 */
public final class UserActivityTracker {
    /**
     * Bound to the main looper, so the timeout always runs on the UI thread, whatever thread calls
     * reset.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks(sTimeout) finds and drops the timeout that
     * was posted earlier.
     */
    private static final Runnable sTimeout = UserActivityTracker::onIdleTimeout;
    /**
     * LinkedHashSet calls listeners in the order they were added and ignores a listener added
     * twice.
     */
    private static final Set<WPAPIIdleTimer.IWPOnIdleTimeoutListener> sListeners = new LinkedHashSet<>();
    private static long sIdleTimeoutMillis;
    private static boolean sRunning;
    private static Class<? extends Activity> sTimeoutActivityClass;

    private UserActivityTracker() {
    }

    /** The idle time (ms) the signed-in organization allows; 0 for none. */
    public static void initialize(long idleTimeoutMillis) {
        sIdleTimeoutMillis = idleTimeoutMillis;
    }

    public static void setTimeoutActivityClass(Class<? extends Activity> activityClass) {
        sTimeoutActivityClass = activityClass;
    }

    public static void addIdleTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        sListeners.add(listener);
    }

    public static void removeIdleTimeoutListener(WPAPIIdleTimer.IWPOnIdleTimeoutListener listener) {
        sListeners.remove(listener);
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
        // Example: after initialize(300000) and start, each reset moves the logout to 5 minutes
        // after the latest call; with 0, a negative value, or the tracker not running, nothing is
        // posted.
        if (sRunning && sIdleTimeoutMillis > 0) {
            sHandler.postDelayed(sTimeout, sIdleTimeoutMillis);
        }
    }

    private static void onIdleTimeout() {
        // Stopping first clears sRunning, so a reset made by a listener during the logout cannot
        // arm a new timer.
        stop();
        // Loops over a copy, so a listener may remove itself during the callback without a
        // ConcurrentModificationException.
        for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : new ArrayList<>(sListeners)) {
            listener.onIdleTimeout();
        }
        Context context = MyChartManager.getMyChartManager().getContext();
        // Without a context there is no logout and no onIdleTimeoutComplete, though listeners have
        // already had onIdleTimeout.
        if (context != null) {
            // The third argument is true only when no timeout activity class has been set.
            new LogoutController().logout(context, true, sTimeoutActivityClass == null, new WPAPIAuthentication.IWPOnLogoutListener() {
                @Override
                public void onLogoutFinished(Activity activity) {
                    if (sTimeoutActivityClass != null) {
                        // NEW_TASK lets the activity start from a context that may not be an
                        // Activity; CLEAR_TASK drops the screens of the ended session below it.
                        context.startActivity(new Intent(context, sTimeoutActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    for (WPAPIIdleTimer.IWPOnIdleTimeoutListener listener : new ArrayList<>(sListeners)) {
                        listener.onIdleTimeoutComplete();
                    }
                }

                @Override
                public boolean shouldUseCustomUI() {
                    return false;
                }

                @Override
                public void canDismissUI() {
                }
            });
        }
    }
}
