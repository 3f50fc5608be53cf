/*
 * Immutable holder of a failure message, handed to callbacks such as WPAPIWebViewManager's
 * URL-creation failure.
 */
package epic.mychart.android.library.api.general;

/**
 * Why a request of the host app failed.
 */
public class WPError {
    private final String message;

    public WPError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
