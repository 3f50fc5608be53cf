/*
 * Stores each token type as three preference entries (token, username and org id) keyed by the
 * type's numeric value. The preferences handle is a static field set only in saveTokens. So
 * loadTokens, hasTokens and clearTokens see nothing in a process where no save has run yet.
 */
package com.brivitra.patientengagement.authentication.tokens;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessTokenImpl;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Keeps the restricted access tokens of this device, one per token type, in the app's private
 * preferences (read back once a context has been seen) and in memory.
 */
public final class RestrictedAccessTokenStore {
    private static final String PREFS = "RestrictedAccessTokenStore";
    private static SharedPreferences sPrefs;

    private RestrictedAccessTokenStore() {
    }

    public static void saveTokens(Context context, RestrictedAccessTokenType tokenType, String token, String username, String orgId) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The key is the type's value as text; for example, type value 2 gives 2token, 2username
        // and 2orgId.
        String key = String.valueOf(tokenType.getValue());
        sPrefs.edit().putString(key + "token", token).putString(key + "username", username).putString(key + "orgId", orgId).apply();
    }

    /** The stored token of the type, or null. */
    public static RestrictedAccessTokenImpl loadTokens(RestrictedAccessTokenType tokenType) {
        String key = String.valueOf(tokenType.getValue());
        // Only the presence of the token entry decides, so username and orgId may still come back
        // null.
        if (sPrefs == null || !sPrefs.contains(key + "token")) {
            return null;
        }
        return new RestrictedAccessTokenImpl(tokenType, sPrefs.getString(key + "token", null), sPrefs.getString(key + "username", null), sPrefs.getString(key + "orgId", null));
    }

    /** Whether a complete token of the type is stored for the organization. */
    public static boolean hasTokens(RestrictedAccessTokenType tokenType, String orgId) {
        RestrictedAccessTokenImpl token = loadTokens(tokenType);
        // Needs a complete token (hasValues) and the same org id, so a token stored for another
        // organization counts as absent.
        return token != null && token.hasValues() && StringUtils.isEqual(token.getOrgId(), orgId);
    }

    public static void clearTokens(RestrictedAccessTokenType tokenType) {
        String key = String.valueOf(tokenType.getValue());
        // Nothing is removed until a save has set the preferences handle.
        if (sPrefs != null) {
            sPrefs.edit().remove(key + "token").remove(key + "username").remove(key + "orgId").apply();
        }
    }
}
