/*
 * Static facade over UserActivityTracker: listeners are added to and removed from it, and
 * resetTimer resets it. No state is kept here; listener bookkeeping, including how a repeated add
 * or an unknown remove is handled, belongs to UserActivityTracker.
 */
package epic.mychart.android.library.api.timer;

import epic.mychart.android.library.session.UserActivityTracker;

/**
 * The SDK's idle timer for the host app: its listeners are told when the user was idle too long
 * (and logged out), and the app puts the time off when the user does something.
 */
public final class WPAPIIdleTimer {
    public interface IWPOnIdleTimeoutListener {
        void onIdleTimeout();

        void onIdleTimeoutComplete();
    }

    private WPAPIIdleTimer() {
    }

    public static void addTimeoutListener(IWPOnIdleTimeoutListener listener) {
        UserActivityTracker.addIdleTimeoutListener(listener);
    }

    public static void removeTimeoutListener(IWPOnIdleTimeoutListener listener) {
        UserActivityTracker.removeIdleTimeoutListener(listener);
    }

    public static void resetTimer() {
        UserActivityTracker.reset();
    }
}
