/*
 * Keeps three sets of integer row types in PreferenceStore as string sets, one key per set,
 * converting each to and from decimal strings. Readers always get a fresh, mutable HashSet, empty
 * when nothing is stored, so changes to a returned set are not saved until passed back through a
 * setter. Only the hidden set can be written from outside the package; the public and private sets
 * are only ever emptied here, by clearSyncedRowTypes.
 */
package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

/**
 * The kinds of readings (flowsheet data types) the patient chose on this device: synced from
 * Google Fit and shown (public), synced and kept to the patient (private), or not offered again
 * (hidden).
 */
public final class GoogleFitPreferences {
    private static final String KEY_HIDDEN = "epic.mychart.android.library.googlefit.GoogleFitPreferences#KEY_HIDDEN_ROW_TYPES";
    private static final String KEY_PUBLIC = "epic.mychart.android.library.googlefit.GoogleFitPreferences#KEY_PUBLIC_ROW_TYPES";
    private static final String KEY_PRIVATE = "epic.mychart.android.library.googlefit.GoogleFitPreferences#KEY_PRIVATE_ROW_TYPES";

    private GoogleFitPreferences() {
    }

    public static Set<Integer> getHiddenRowTypes() {
        return get(KEY_HIDDEN);
    }

    public static void setHiddenRowTypes(Set<Integer> rowTypes) {
        put(KEY_HIDDEN, rowTypes);
    }

    static Set<Integer> getPublicRowTypes() {
        return get(KEY_PUBLIC);
    }

    static Set<Integer> getPrivateRowTypes() {
        return get(KEY_PRIVATE);
    }

    static void clearSyncedRowTypes() {
        put(KEY_PUBLIC, new HashSet<>());
        put(KEY_PRIVATE, new HashSet<>());
    }

    /**
     * A missing key gives an empty set; a stored value that is not a decimal integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    private static Set<Integer> get(String key) {
        Set<Integer> rowTypes = new HashSet<>();
        Set<String> stored = PreferenceStore.getStringSet(key);
        if (stored != null) {
            for (String value : stored) {
                rowTypes.add(Integer.valueOf(value));
            }
        }
        return rowTypes;
    }

    /**
     * Replaces the whole stored set rather than merging, e.g. {3, 12} is stored as {"3", "12"}.
     */
    private static void put(String key, Set<Integer> rowTypes) {
        Set<String> values = new HashSet<>();
        for (Integer rowType : rowTypes) {
            values.add(String.valueOf(rowType));
        }
        PreferenceStore.putStringSet(key, values);
    }
}
