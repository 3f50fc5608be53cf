/*
 * Read-only view of the signed-in user, returned by WPAPIUserManager.getUser.
 */
package epic.mychart.android.library.api.user;

/**
 * The signed-in user, as the host app sees them.
 */
public interface IWPUser {
    String getAccountId();

    String getName();
}
