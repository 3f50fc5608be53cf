/*
 * Returns the first registered FirebaseApp, and initializes the default app from the app's
 * resources when none is registered yet.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * The app's Firebase, for push tokens.
 */
public final class FirebaseHelper {
    private FirebaseHelper() {
    }

    /** The app's Firebase, set up from its resources if not yet; null when the app has none. */
    public static FirebaseApp getFirebaseApp(Context context) {
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        // initializeApp returns null when the resources carry no Firebase options, so callers must
        // handle null.
        return apps.isEmpty() ? FirebaseApp.initializeApp(context) : apps.get(0);
    }
}
