/*
 * Reports whether Google Sign-In holds a last signed-in account for the stored Context; it does
 * not check which scopes that account granted.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Whether a Google account is signed in on this device for Google Fit.
 */
public class GoogleFitHelper {
    private final Context context;

    public GoogleFitHelper(Context context) {
        this.context = context;
    }

    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }
}
