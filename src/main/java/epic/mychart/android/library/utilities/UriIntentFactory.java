/*
 * Picks an intent action from the URI's scheme. mailto and sms compose a message, and tel opens
 * the dialer without placing a call. Anything else, including a URI with no scheme, is opened for
 * viewing with the given MIME type.
 */
package epic.mychart.android.library.utilities;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a link (mail, phone, text or web) to the app that handles it.
 */
public final class UriIntentFactory {
    private UriIntentFactory() {
    }

    public static Intent create(Uri uri, String mimeType) {
        // A null scheme is mapped to the empty string because a switch on a null String throws
        // NullPointerException.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        Intent intent;
        switch (scheme) {
            case "mailto":
            case "sms":
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                break;
            case "tel":
                intent = new Intent(Intent.ACTION_DIAL, uri);
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                break;
        }
        // NEW_TASK lets a context that is not an activity start the intent.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
