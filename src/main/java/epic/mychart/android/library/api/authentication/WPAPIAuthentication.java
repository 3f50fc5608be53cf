package epic.mychart.android.library.api.authentication;

/**
 * The SDK's sign-in door for the host app.
 */
public final class WPAPIAuthentication {
    /** Told when a logout is done; a host with its own logout screen dismisses it itself. */
    public interface IWPOnLogoutListener {
        boolean shouldUseCustomUI();

        void canDismissUI();
    }

    private WPAPIAuthentication() {
    }
}
