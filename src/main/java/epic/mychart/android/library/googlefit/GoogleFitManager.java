/*
 * Ties the device's Google sign-in to the fitness reading scopes and to the sync choices stored in
 * GoogleFitPreferences. A connection counts only when the last signed-in account holds both scopes
 * in SCOPES. disconnect revokes that access through a client built from the same sign-in options,
 * then empties the public and private sets, so the row type getters return empty arrays
 * afterwards. getConnectionInfo pairs the device ID with the connection state read at call time,
 * for the server calls in GoogleFitService.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import epic.mychart.android.library.utilities.DeviceSettings;

import java.util.Set;

/**
 * This device's Google Fit connection: the Google account signed in with the fitness scopes the
 * readings are read under, and the kinds of readings the patient chose to sync.
 */
public class GoogleFitManager {
    /**
     * Order matters: signInOptions requests exactly indexes 0 and 1, so a scope added here must
     * also be added there.
     */
    static final Scope[] SCOPES = {new Scope("https://www.googleapis.com/auth/fitness.body.read"), new Scope("https://www.googleapis.com/auth/fitness.activity.read")};

    private final Context context;

    public GoogleFitManager(Context context) {
        this.context = context;
    }

    /**
     * Built fresh on each call; disconnect builds its client from these same options.
     */
    static GoogleSignInOptions signInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(SCOPES[0], SCOPES[1]).build();
    }

    public boolean isConnected() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // A signed-in account that lacks either scope reports not connected.
        return account != null && GoogleSignIn.hasPermissions(account, SCOPES);
    }

    /** Ends the connection: the account's access is taken back and nothing is synced. */
    public void disconnect() {
        GoogleSignIn.getClient(context, signInOptions()).revokeAccess();
        // Runs right after the revoke is started and does not wait for its Task, so the stored
        // choices are cleared whatever the revoke's outcome.
        GoogleFitPreferences.clearSyncedRowTypes();
    }

    /** What the server is told of this device's link. */
    public LinkInformation getConnectionInfo() {
        return new LinkInformation(DeviceSettings.getOrCreateDeviceId(), isConnected());
    }

    public int[] getPublicRowTypes() {
        return toArray(GoogleFitPreferences.getPublicRowTypes());
    }

    public int[] getPrivateRowTypes() {
        return toArray(GoogleFitPreferences.getPrivateRowTypes());
    }

    /**
     * Copies in the set's iteration order, which a HashSet does not fix, so callers must not rely
     * on the order; an empty set gives a zero-length array.
     */
    private static int[] toArray(Set<Integer> rowTypes) {
        int[] array = new int[rowTypes.size()];
        int i = 0;
        for (Integer rowType : rowTypes) {
            array[i++] = rowType;
        }
        return array;
    }
}
