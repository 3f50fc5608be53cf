/*
 * Stores and reads one string preference through PreferenceStore under a fixed key. The setter
 * overwrites any earlier value, and the getter falls back to an empty string when nothing was
 * saved.
 */
package epic.mychart.android.library.api.prelogin;

import android.content.Context;

import epic.mychart.android.library.utilities.PreferenceStore;

/**
 * The app's environment override: the address of the phonebook the SDK finds its servers in
 * ("" for the one it last had).
 */
public final class WPAPIServer {
    private static final String PHONEBOOK_URL_KEY = "Preference_Phonebook_URL";

    private WPAPIServer() {
    }

    public static void setInterconnectTestingUrl(String url) {
        PreferenceStore.putString(PHONEBOOK_URL_KEY, url);
    }

    public static String getInterconnectTestingUrl(Context context) {
        return PreferenceStore.getString(PHONEBOOK_URL_KEY, "");
    }
}
