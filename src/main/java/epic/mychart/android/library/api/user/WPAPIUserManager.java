/*
 * Reads sign-in state from SessionStore. getUser returns the session's user or null, and
 * getAuthenticationStatus derives one of three levels from whether that user exists and whether
 * login is still incomplete.
 */
package epic.mychart.android.library.api.user;

import epic.mychart.android.library.utilities.SessionStore;

/**
 * The state of the SDK's sign-in, for the host app.
 */
public final class WPAPIUserManager {
    public enum AuthenticationStatus {
        NOT_AUTHENTICATED,
        LIMITED_AUTHENTICATION,
        FULLY_AUTHENTICATED
    }

    private WPAPIUserManager() {
    }

    public static IWPUser getUser() {
        return SessionStore.getUser();
    }

    /** Signed in, signed in with the login still to complete (such as terms), or signed out. */
    public static AuthenticationStatus getAuthenticationStatus() {
        // No user always means NOT_AUTHENTICATED, whatever the login-incomplete flag says.
        if (SessionStore.getUser() == null) {
            return AuthenticationStatus.NOT_AUTHENTICATED;
        }
        return SessionStore.isLoginIncomplete() ? AuthenticationStatus.LIMITED_AUTHENTICATION : AuthenticationStatus.FULLY_AUTHENTICATED;
    }
}
