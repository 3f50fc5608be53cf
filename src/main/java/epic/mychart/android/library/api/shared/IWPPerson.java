/*
 * Read-only view of a person, listed and selected through WPAPIPersonManager.
 */
package epic.mychart.android.library.api.shared;

/**
 * A person of the signed-in account, as the host app sees them.
 */
public interface IWPPerson {
    String getAccountId();

    String getName();

    String getNickname();
}
