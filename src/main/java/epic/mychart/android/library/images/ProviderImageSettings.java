/*
 * Reads the setting from the session on every call, so it follows whichever session is current.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.utilities.SessionStore;

/**
 * Whether the organization shows its providers' photos.
 */
public final class ProviderImageSettings {
    private ProviderImageSettings() {
    }

    public static boolean isEnabled() {
        return SessionStore.hasProviderPhotos();
    }
}
