package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for storage/retrieval of instance variables to be persisted.
 */
public final class PreferenceStore {
    /**
     * defaultPrefs holds the app's default preferences file; prefs holds the private "_sys" file.
     * Both stay null until init runs, and every accessor except putBoolean dereferences prefs
     * directly.
     */
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences prefs;
    /**
     * Once this is true, later init calls ignore their context, so the first context passed
     * decides both files.
     */
    private static boolean initialized = false;

    /**
     * Put a set of strings into preference store.
     * @param key The key by which to store the set.
     * @param values The set of string values to store.
     */
    public static void putStringSet(String key, Set<String> values) {
        // commit writes to disk synchronously, so the value is persisted by the time this returns.
        prefs.edit().putStringSet(key, values).commit();
    }

    /**
     * Initialize the preference store. Allows it to be used once initialized.
     * @param context The Context for the application.
     */
    public static void init(Context context) {
        // This guard makes init idempotent, so it is harmless to call from several entry points.
        if (!initialized) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Everything read or written through prefs lives in this "_sys" file, which is
            // separate from the default preferences file.
            prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
            initialized = true;
        }
    }

    /**
     * Get a set of strings from preference store.
     * @param key The key by which the set was stored.
     * @return The set of strings stored in preference, as a Set.
     */
    public static Set<String> getStringSet(String key) {
        // A missing key yields an empty set rather than null.
        Set<String> value = prefs.getStringSet(key, new HashSet<String>());
        // A copy is returned so the caller can modify the set freely. Changing the returned
        // instance in place would alter the stored one without persisting it.
        if (value instanceof HashSet) {
            // Возвращаем копию оригинального HashSet, чтобы можно было изменить его без вызовов preference.putStringSet().
            return new HashSet<String>(value);
        }

        // Any set that is not a HashSet is dropped, and an empty set is returned instead.
        return new HashSet<String>();
    }

    /**
     * Get a string from the default shared preferences by a given key.
     * @param key The key for which to find the string.
     * @return The stored string associated with the given key, or "" if none.
     */
    public static String getDefaultString(String key) {
        // This is the only reader of the default preferences file, and it treats a missing key as
        // "".
        return defaultPrefs.getString(key, "");
    }

    /**
     * Remove a value from shared preferences by a given key.
     * @param key The KEY indicating what to remove.
     */
    public static void remove(String key) {
        // This has the same effect as removeValue, and the write is committed synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void removeValue(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Get a boolean from preference store.
     * @param key The key by which the boolean is stored.
     * @param defaultValue The default boolean value.
     * @return The stored boolean if found, or the default value otherwise.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Get a String from preference store.
     * @param key The key by which to retrieve the String.
     * @param defaultValue The default String if a String is not found.
     * @return The stored String or the default String if a String is not found.
     */
    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Get a long from preference store.
     * @param key The key by which to retrieve the long.
     * @param defaultValue The default long if a long is not found.
     * @return The stored long or the default long if a long is not found.
     */
    public static long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Get a prefix for storing key-value pairs, built from the storage prefix, the account ID and the
     * current account's ID, each followed by "^".
     * @return A prefix to use for keyed storage.
     */
    public static String getKeyPrefix() {
        // For example, storage prefix "P", account id "12" and current account id "34" give
        // "P^12^34^". Each segment ends with "^", so a prefix never ends in the middle of an id.
        return CustomStrings.getStoragePrefix() + "^" + SessionStore.getAccountId() + "^" + SessionStore.getCurrentAccountId() + "^";
    }

    /**
     * Is the preference store initialized?
     * @return true if initialized already.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Get an int from preference store.
     * @param key The key by which to retrieve the int.
     * @param defaultValue The default int if an int is not found.
     * @return The stored int or the default int if an int is not found.
     */
    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Get a Boolean from preference store.
     * @param key The key by which the Boolean is stored.
     * @return The stored Boolean or false if a Boolean is not found.
     */
    public static boolean getFlag(String key) {
        // A key that is missing or not yet set reads as false.
        return getBoolean(key, false);
    }

    /**
     * Clear phonebook preferences.
     */
    public static void clearPhonebookPrefs() {
        remove("Preference_Phonebook_Inst");
        remove("Preference_Phonebook_URL");
        remove("Preference_Phonebook_XML");
    }

    /**
     * Is a value stored with this given key in preference storage?
     * @param key The key to check for.
     * @return true if a value is found, false otherwise.
     */
    public static boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Put a Boolean into preference store. Does nothing if the store is not initialized.
     * @param key The key by which to store the Boolean.
     * @param value The boolean to store.
     */
    public static void putBoolean(String key, boolean value) {
        // Before init, this write is silently dropped instead of throwing.
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static File getTempDir(Context context) {
        File fileDir = context.getFilesDir();
        if (fileDir == null) {
            return null;
        }

        // This resolves to "<filesDir>/WPTemp/".
        String tmpFilePath = fileDir.getAbsolutePath() + "/" + "WPTemp/";
        File tempDir = new File(tmpFilePath);
        boolean hasDir = tempDir.exists();
        if (!hasDir) {
            // mkdir creates only the last directory level. The parent already exists because it is
            // the app's files directory.
            hasDir = tempDir.mkdir();
        }
        // A null result means the directory could not be obtained or created, and callers skip
        // cleanup.
        return hasDir ? tempDir : null;
    }

    /** Clear out temp files */
    public static void clearTempFiles(Context context) {
        File tempDir = getTempDir(context);
        if (tempDir != null) {
            File[] files = tempDir.listFiles();
            for (File file : files) {
                // A failed delete is ignored. File.delete fails on a non-empty subdirectory, so
                // nested content survives.
                boolean ignored = file.delete();
            }
        }
    }

    /**
     * Put a key,value String mapping into PreferenceStore.
     * @param key The key by which to store the String.
     * @param value The String to store.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Put a key,value long mapping into PreferenceStore.
     * @param key The key by which to store the long.
     * @param value The long to store.
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Put a key,value int pair into the "_sys" SharedPreferences container.
     * @param key The key by which to put the integer value in preferences storage.
     * @param value The integer value to store in preference storage.
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
