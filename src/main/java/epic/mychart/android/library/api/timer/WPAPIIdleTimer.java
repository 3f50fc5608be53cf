package epic.mychart.android.library.api.timer;

/**
 * The SDK's idle timer as the app sees it: the listener told when the signed-in user was idle
 * too long (the rest of this door is the api package's).
 */
public final class WPAPIIdleTimer {
    public interface IWPOnIdleTimeoutListener {
        void onIdleTimeout();

        void onIdleTimeoutComplete();
    }

    private WPAPIIdleTimer() {
    }
}
