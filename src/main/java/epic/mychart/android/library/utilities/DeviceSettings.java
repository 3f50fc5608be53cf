package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;

import java.util.UUID;

public final class DeviceSettings {

    /**
     * The stored values live under these key strings, usually prefixed by an org id. Changing a
     * literal leaves existing stored values unreachable.
     */
    private static final String APP_REVIEW_CARD_DISMISSED_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#app_review_card_dismissed";
    private static final String NUMBER_OF_LOGINS_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#number_of_logins";
    private static final String DEFAULT_PERSON_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#default_person";
    private static final String NOALERT_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#noalert";
    private static final String NEWFEATURE_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#new_feature_alerts";
    private static final String PASSCODE_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#passcode";
    private static final String PASSCODE_ATTEMPTS_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#passcode_attempts";
    private static final String FINGERPRINT_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#fingerprint";
    private static final String TOKEN_PREFERENCE_KEY = "epic.mychart.utilities.ThisDevice#token";
    /**
     * Unlike the other keys, this one has no class-name prefix, so the stored key is just orgId +
     * "ATAndExpire".
     */
    private static final String TOKEN_EXPIRATION_PREFERENCE_KEY = "ATAndExpire";
    private static final String ID_PREFERENCE_KEY = "epic.mychart.android.library.utilities.ThisDevice#id";
    private static final String USERNAME_PREFERENCE_KEY = "epic.mychart.android.library.utilities.ThisDevice#username";

    /**
     * This is both the cap on the stored login count and the count at which the review card can
     * appear.
     */
    private static final int MAX_NUMBER_OF_LOGINS = 3;

    /**
     * This is built during class initialization, which reads and may write the device id.
     * PreferenceStore must therefore be initialized before this class is first touched.
     */
    private static final Device device = new Device(getOrCreateDeviceId(), getDeviceDescription(), getDeviceName());

    public static void setAppReviewCardDismissed(boolean val) {
        PreferenceStore.putBoolean(APP_REVIEW_CARD_DISMISSED_PREFERENCE_KEY, val);
    }

    public static Device getDevice() {
        return device;
    }

    /**
     * synchronized stops two first-time callers from each generating and storing a different id.
     */
    public static synchronized String getOrCreateDeviceId() {
        String id = PreferenceStore.getString(ID_PREFERENCE_KEY, "");

        // Если id отсутствует, нужно создать новый UUID
        if (id.length() == 0) {
            String uuid = UUID.randomUUID().toString();
            PreferenceStore.putString(ID_PREFERENCE_KEY, uuid);
            id = uuid;
        }

        return id;
    }

    public static void incrementLoginCount() {
        int numCurrentLogins = PreferenceStore.getInt(NUMBER_OF_LOGINS_PREFERENCE_KEY, 0);

        // The count stops at the cap, so it never exceeds 3 and there is no overflow.
        if (numCurrentLogins >= MAX_NUMBER_OF_LOGINS) {
            return;
        }

        PreferenceStore.putInt(NUMBER_OF_LOGINS_PREFERENCE_KEY, numCurrentLogins + 1);
    }

    /**
     * Set the default person's ID into the preferences for the current org
     *
     * @param upperPersonId The id of the person choosing the default person
     * @param personId      The default person ID
     */
    public static void setDefaultPersonCurrent(String upperPersonId, String personId) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            setDefaultPerson(upperPersonId, personId, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Get the device name
     *
     * @return The Android device's descriptive name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This avoids repeating the manufacturer when the model string already starts with it.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            // Only the manufacturer is capitalized; the model is appended as-is.
            return StringUtils2.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getDeviceDescription() {
        return getDeviceName();
    }

    /**
     * Sets the token for a specified org.
     *
     * @param token is the token returned given to the device.
     * @param orgId is the id of the org to do the storage for.
     */
    public static void setToken(String token, String orgId) {
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            // The key is orgId followed by the constant. An org id of "ORG1" stores under
            // "ORG1epic.mychart.utilities.ThisDevice#token". Empty or whitespace tokens are not
            // stored, so an existing value is kept.
            PreferenceStore.putString(orgId + TOKEN_PREFERENCE_KEY, encryptToken(token));
        }
    }

    /**
     * Store the username
     *
     * @param username The username
     * @param orgId OrgId to save username to, similar to token
     */
    public static void setUsername(String username, String orgId) {
        if (!StringUtils2.isEmpty(username)) {
            PreferenceStore.putString(orgId + USERNAME_PREFERENCE_KEY, encryptToken(username));
        }
    }

    /**
     * Get the saved token for the currently-selected org. Decrypt before returning.
     * Call to clear: {@link #clearToken(String orgId)}
     * Call to set: {@link #setToken(String, String)}
     *
     * @return The token
     */
    public static String getToken() {
        if (SessionStore.getServer() == null)
            return "";

        if(SessionStore.getServer().getOrgId() != null) {
            return getTokenForOrg(SessionStore.getServer().getOrgId());
        }
        return "";
    }

    /**
     * Get the username
     *
     * @return The username
     */
    public static String getUsername() {
        if (SessionStore.getServer() == null)
            return "";

        if(SessionStore.getServer().getOrgId() != null) {
            return getUsernameForOrg(SessionStore.getServer().getOrgId());
        }
        return "";
    }

    public static boolean shouldShowAppReviewCard() {
        // Unlike the other current-org helpers, this dereferences the server without a null check.
        // The card shows only after at least 3 recorded logins, when not dismissed and not
        // disabled by the server.
        return !SessionStore.getServer().isAppReviewDisabled()
                && !PreferenceStore.getBoolean(APP_REVIEW_CARD_DISMISSED_PREFERENCE_KEY, false)
                && PreferenceStore.getInt(NUMBER_OF_LOGINS_PREFERENCE_KEY, 0) >= MAX_NUMBER_OF_LOGINS;
    }

    /**
     * Get the saved token for a specified org. Decrypt before returning.
     * Call to clear: {@link #clearToken(String orgId)}
     * Call to set: {@link #setToken(String, String)}
     *
     * @param orgId is the orgid to find the stored token for.
     * @return The token.
     */
    public static String getTokenForOrg(String orgId) {
        // An empty stored value means "no token" and skips decryption.
        String token = PreferenceStore.getString(orgId + TOKEN_PREFERENCE_KEY, "");
        if (token.length() == 0) {
            return "";
        } else {
            return decryptToken(token);
        }
    }

    /**
     * Get the username for a specified org. Decrypt before returning.
     * Call to clear: {@link #clearUsername(String orgId)}
     * Call to set: {@link #setUsername(String, String)}
     *
     * @param orgId is the orgid to find the stored username for.
     * @return The username.
     */
    public static String getUsernameForOrg(String orgId) {
        String username = PreferenceStore.getString(orgId + USERNAME_PREFERENCE_KEY, "");
        if (username.length() == 0) {
            return "";
        } else {
            return decryptToken(username);
        }
    }

    public static void clearKey(String key) {
        // The key is used exactly as given, with no org prefix.
        PreferenceStore.removeValue(key);
    }

    public static void clearAtAndExpire(String orgId) {
        PreferenceStore.remove(orgId + TOKEN_EXPIRATION_PREFERENCE_KEY);
    }

    public static void clearPasscodeAttempts(String orgId) {
        PreferenceStore.remove(orgId + PASSCODE_ATTEMPTS_PREFERENCE_KEY);
    }

    /**
     * Clears the token for a specified org.
     *
     * @param orgId is the org to do the clearing for.
     */
    public static void clearToken(String orgId) {
        PreferenceStore.remove(orgId + TOKEN_PREFERENCE_KEY);
    }

    /**
     * Clears the username for a specified org.
     *
     * @param orgId is the org to do the clearing for.
     */
    public static void clearUsername(String orgId) {
        PreferenceStore.remove(orgId + USERNAME_PREFERENCE_KEY);
    }

    /**
     * Sets the No Alert preference for a given property name; thus, the app will
     * never again tell the user about this particular property.
     *
     * @param propertyName is the property to mute future alerts about.
     */
    public static void setNoAlertCurrent(String propertyName) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            setNoAlertFor(propertyName, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Sets the new feature alert flag for the given version on the current org.
     *
     * @param version the version to set the flag for; nothing is stored if empty.
     */
    public static void markNewFeatureAlert(String version) {
        if (SessionStore.getServer() == null || StringUtils2.isEmpty(version))
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            // The key order is constant, then version, then orgId, which is the same order
            // hasNewFeatureAlert reads.
            PreferenceStore.putBoolean(NEWFEATURE_PREFERENCE_KEY + version + SessionStore.getServer().getOrgId(), true);
        }
    }

    /**
     * Encrypts the given text with the token key.
     *
     * @param input is the token to be encrypted.
     * @return the encrypted token.
     */
    private static String encryptToken(String input) {
        // Every encrypted value in this class uses this one key name, so all entries share the
        // same cipher key.
        return encrypt("MyChart_TokenKey", input);
    }

    /**
     * Set the token for the currently-selected org. Encrypt it before storing. If the token is null or
     * whitespace, don't store it.
     * Call to clear: {@link #clearToken(String orgId)}
     *
     * @param token The token
     */
    public static void setCurrentToken(String token) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            setToken(token, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Store the username for the currently selected org. Like with the token, don't
     * store it if it's empty.
     *
     * @param username The username
     */
    public static void setCurrentUsername(String username) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            setUsername(username, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Stores the default person id; removes it if the given id is null or whitespace.
     *
     * @param upperPersonId is the id of the person who is choosing their default person.
     * @param personId is the id of the person to set as the default.
     * @param orgId is the org id they are operating within.
     */
    public static void setDefaultPerson(String upperPersonId, String personId, String orgId) {
        // An empty personId removes the entry instead of storing a blank value.
        if (StringUtils.isNullOrWhiteSpace(personId)) {
            PreferenceStore.removeValue(orgId + upperPersonId + DEFAULT_PERSON_PREFERENCE_KEY);
        } else {
            // The key is orgId + upperPersonId + constant, so each chooser has its own default per
            // org.
            PreferenceStore.putString(orgId + upperPersonId + DEFAULT_PERSON_PREFERENCE_KEY, personId);
        }
    }

    /**
     * Clears all authorization information for the current org
     *
     * @param context A context
     */
    public static void clearAuthCurrent(Context context) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            clearAuthState(context, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Resets the credentials for the current org
     *
     * @param context A context
     */
    public static void clearAuthStateCurrent(Context context) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            resetCredentials(context, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Return the stored number of passcode attempts given an orgId
     *
     * @param orgId is the org id to get the passcode attempts for.
     * @return an int representing the attempts.
     */
    public static int getPasscodeAttempts(String orgId) {
        return PreferenceStore.getInt(orgId + PASSCODE_ATTEMPTS_PREFERENCE_KEY, 0);
    }

    /**
     * Save the given value, encrypted, as the "ATAndExpire" entry for the specified org.
     * Nothing is stored if the value is null or whitespace.
     *
     * @param orgId The org to store the value for.
     * @param atAndRt The value to store
     */
    public static void setAtAndExpire(String orgId, String atAndRt) {
        // An empty value never overwrites a stored one.
        if (StringUtils.isNullOrWhiteSpace(atAndRt)) return;
        PreferenceStore.putString(orgId + TOKEN_EXPIRATION_PREFERENCE_KEY, encryptToken(atAndRt));
    }

    /**
     * Checks if fingerprint is enabled for the current org.
     *
     * @return a boolean indicating if it is, defaulting false.
     */
    public static boolean isFingerprintEnabled() {
        if (SessionStore.getServer() == null)
            return false;

        if(SessionStore.getServer().getOrgId() != null) {
            return isFingerprintEnabledFor(SessionStore.getServer().getOrgId());
        }
        return false;
    }

    /**
     * Return the entered passcode for the current organization, or "" if none.
     *
     * @return A passcode
     */
    public static String getPasscode() {
        if (SessionStore.getServer() == null)
            return "";

        if(SessionStore.getServer().getOrgId() != null) {
            return getPasscodeFor(SessionStore.getServer().getOrgId());
        }
        return "";
    }

    /**
     * Returns the stored default person identifier.
     *
     * @param upperPersonId is the identifier for the person who is
     *                      doing the choosing of their default person.
     * @return a string identifying the default person, or null if we don't have anything for them.
     */
    public static String getDefaultPerson(String upperPersonId) {
        if (SessionStore.getServer() == null)
            return null;

        if(SessionStore.getServer().getOrgId() != null) {
            return getDefaultPersonFor(upperPersonId, SessionStore.getServer().getOrgId());
        }
        return null;
    }

    /**
     * Get the decrypted "ATAndExpire" entry for the given org.
     *
     * @param orgId The org to get the value for.
     * @return The stored value, or "" if none.
     */
    public static String getAtAndExpire(String orgId) {
        String atAndRt = PreferenceStore.getString(orgId + TOKEN_EXPIRATION_PREFERENCE_KEY, "");
        if (atAndRt.isEmpty()) {
            return "";
        } else {
            return decryptToken(atAndRt);
        }
    }

    /**
     * Sees if a passcode has been set for the current org.
     *
     * @return a boolean indicating if one is set.
     */
    public static boolean hasPasscode() {
        if (SessionStore.getServer() == null)
            return false;

        if(SessionStore.getServer().getOrgId() != null) {
            return hasPasscodeFor(SessionStore.getServer().getOrgId());
        }
        return false;
    }

    /**
     * Checks if fingerprint is enabled for the specified org.
     *
     * @param orgId is the identifier string of the org to check against.
     * @return a boolean indicating if it is, defaulting false.
     */
    public static boolean isFingerprintEnabledFor(String orgId) {
        return PreferenceStore.getBoolean(orgId + FINGERPRINT_PREFERENCE_KEY, false);
    }

    /**
     * Clears all authorization information for the given orgId.
     *
     * @param context A context
     * @param orgId The org to clear for
     */
    public static void clearAuthState(Context context, String orgId) {
        // Clear credentials, unless a passcode is set for the org
        if(!hasPasscodeFor(orgId)) {
            clearUsername(orgId);
            clearToken(orgId);
        }

        // The fingerprint flag is always cleared, and alerts are refreshed.
        clearFingerprint(context, orgId);

        // Also clear the org's stored keys
        TokenCipher.deleteKey(TokenCipher.getKeyName(orgId));
        TokenCipher.deleteKey(TokenCipher.getSecondKeyName(orgId));
    }

    /**
     * Sees whether the NoAlert flag is set for the given org for the given property.
     *
     * @param propertyName is the relevant property name.
     * @param orgId is the id of the org to check for.
     * @return a boolean indicating the flag's state.
     */
    public static boolean hasNoAlertFor(String propertyName, String orgId) {
        // The key order is orgId, then propertyName, then the constant, and setNoAlertFor must use
        // the same order.
        return PreferenceStore.getBoolean(orgId + propertyName + NOALERT_PREFERENCE_KEY, false);
    }

    /**
     * Sets the No Alert preference for a given property name; thus, the app will
     * never again tell the user about this particular property.
     *
     * @param propertyName is the property to mute future alerts about.
     * @param orgId is the id of the org to do the storage for.
     */
    public static void setNoAlertFor(String propertyName, String orgId) {
        PreferenceStore.putBoolean(orgId + propertyName + NOALERT_PREFERENCE_KEY, true);
    }

    /**
     * Sees whether the NoAlert flag is set for the current org for the given property.
     *
     * @param propertyName is the relevant property name.
     * @return a boolean indicating the flag's state.
     */
    public static boolean hasNoAlertCurrent(String propertyName) {
        if (SessionStore.getServer() == null) return false;

        if(SessionStore.getServer().getOrgId() != null) {
            return hasNoAlertFor(propertyName, SessionStore.getServer().getOrgId());
        }
        return false;
    }

    /**
     * Returns whether the new feature alert flag is set for the given version on the current org.
     * Note: this does not set the flag.
     *
     * @param version the version to check the flag for.
     * @return whether the flag is set.
     */
    public static boolean hasNewFeatureAlert(String version) {
        if (SessionStore.getServer() == null)
            return false;

        // An empty or null version is not rejected here, unlike in markNewFeatureAlert.
        return SessionStore.getServer().getOrgId() != null &&
                PreferenceStore.getBoolean(NEWFEATURE_PREFERENCE_KEY + version + SessionStore.getServer().getOrgId(), false);
    }

    /**
     * Get the stored token for the given org; used for operations that don't relate to the
     * current server.
     *
     * @param orgId is the id of the relevant org.
     * @return the stored token,
     */
    public static String getTokenFor(String orgId) {
        return getTokenForOrg(orgId);
    }

    /**
     * Gets a username for the given org.
     *
     * @param orgId is the id of the relevant org.
     * @return the stored username,
     */
    public static String getUsername(String orgId) {
        return getUsernameForOrg(orgId);
    }

    /**
     * Enables fingerprint for the specified orgId.
     *
     * @param context is a Context object, for alert refreshing.
     * @param orgId   is the id of the org to enable for.
     */
    public static void setFingerprintEnabled(Context context, String orgId) {
        PreferenceStore.putBoolean(orgId + FINGERPRINT_PREFERENCE_KEY, true);
        AlertManager.getInstance().refreshAlerts(context);
    }

    /**
     * Set the given passcode for the current organization. Be sure to validate it first!
     *
     * @param context  A context
     * @param passcode The passcode to set
     */
    public static void setPasscodeCurrent(Context context, String passcode) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            setPasscode(context, passcode, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Clears the passcode for the current org.
     *
     * @param context is a Context object, for alert refreshing.
     */
    public static void clearPasscodeCurrent(Context context) {
        if (SessionStore.getServer() == null)
            return;

        if(SessionStore.getServer().getOrgId() != null) {
            clearPasscode(context, SessionStore.getServer().getOrgId());
        }
    }

    /**
     * Whether or not the given org has a passcode set.
     *
     * @param orgId is the id of the org to check.
     * @return true if the org has a passcode.
     */
    public static boolean hasPasscodeFor(String orgId) {
        // A decryption failure yields "", so it also reads as no passcode.
        return !StringUtils2.isEmpty(getPasscodeFor(orgId));
    }

    /**
     * Clears the stored passcode for the given org.
     *
     * @param context is a Context object, for alert refreshing.
     * @param orgId   is the id of the org to clear for.
     */
    public static void clearPasscode(Context context, String orgId) {
        PreferenceStore.remove(orgId + PASSCODE_PREFERENCE_KEY);
        AlertManager.getInstance().refreshAlerts(context);
    }

    /**
     * Stores the given passcode for the given organization and refreshes alerts.
     *
     * @param context  A Context object, for alert refreshing.
     * @param passcode is the passcode to be stored.
     * @param orgId    is the org id to relate the passcode to.
     */
    public static void setPasscode(Context context, String passcode, String orgId) {
        if(StringUtils2.isEmpty(passcode))
            return;

        // A failed encryption stores "", which reads back as no passcode.
        PreferenceStore.putString(orgId + PASSCODE_PREFERENCE_KEY, encryptToken(passcode));
        AlertManager.getInstance().refreshAlerts(context);
    }

    public static void putMaybeEncrypted(String text, String key, boolean shouldEncrypt) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return;
        }
        // Whitespace-only text is never stored. When shouldEncrypt is false the value is saved as
        // plain text, so the reader must pass the matching flag.
        PreferenceStore.putString(key, shouldEncrypt ? encryptToken(text) : text);
    }

    public static String getMaybeDecrypted(String key, boolean shouldDecrypt) {
        String stored = PreferenceStore.getString(key, "");
        if (stored.length() == 0) {
            return "";
        }

        return shouldDecrypt ? decryptToken(stored) : stored;
    }

    /**
     * Encrypts the given text with the given key.
     *
     * @param input is the text to be encrypted.
     * @return the encrypted text, or "" on failure.
     */
    private static String encrypt(String key, String input) {
        try {
            // UTF-8 here must match the charset used in decrypt, or round-tripped text would be
            // corrupted.
            byte[] result = TokenCipher.encrypt(key, input.getBytes("UTF-8"));
            return ActivityLauncher.encode(result, result.length);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes "", and callers treat "" the same as an absent value.
            return "";
        }
    }

    private static String decryptToken(String input) {
        return decrypt("MyChart_TokenKey", input);
    }

    /**
     * Get the given passcode for the given organization.
     *
     * @param orgId is the org id to get the passcode relate to.
     * @return the passcode.
     */
    public static String getPasscodeFor(String orgId) {
        String passcode = PreferenceStore.getString(orgId + PASSCODE_PREFERENCE_KEY, "");

        if(passcode.length() == 0){
            return "";
        }
        else{
            return decryptToken(passcode);
        }
    }


    /**
     * Clears the stored Fingerprint preference for the given org.
     *
     * @param context is a Context object, for alert refreshing.
     * @param orgId is the id of the org to clear for.
     */
    public static void clearFingerprint(Context context, String orgId){
        PreferenceStore.remove(orgId + FINGERPRINT_PREFERENCE_KEY);

        AlertManager.getInstance().refreshAlerts(context);
    }

    /**
     * Resets the authorization information for the given org.
     *
     * @param context is a context object for clearing of passcode-related alerts.
     * @param orgId   is the org id to clear for.
     */
    public static void resetCredentials(Context context, String orgId) {
        // Clear credentials, unless the user has opted-in to fingerprint auth - in that case,
        // we keep these around for auto-refreshes
        if(!isFingerprintEnabledFor(orgId)) {
            clearUsername(orgId);
            clearToken(orgId);
        }

        // The passcode is always cleared, even when credentials are kept.
        clearPasscode(context, orgId);

        // Also clear passcode usage attempts
        clearPasscodeAttempts(orgId);
    }

    /**
     * Returns the stored default person identifier.
     *
     * @param upperPersonId is the identifier for the person who is
     *                      doing the choosing of their default person.
     * @param orgId is the org id to get the relevant default person for.
     * @return a string identifying the default person, or null if we don't have anything for them.
     */
    public static String getDefaultPersonFor(String upperPersonId, String orgId) {
        // The default here is null rather than "", and blank stored values also come back as null.
        String personId = PreferenceStore.getString(orgId + upperPersonId + DEFAULT_PERSON_PREFERENCE_KEY, null);
        if (!StringUtils.isNullOrWhiteSpace(personId)) {
            return personId;
        }
        return null;
    }

    /**
     * Decrypts the given text with the given key.
     *
     * @param input is the encrypted text to be decrypted
     * @return the text, or "" on failure
     */
    private static String decrypt(String key, String input) {
        try {
            byte[] encrypted = ActivityLauncher.decode(input);
            byte[] result = TokenCipher.decrypt(key, encrypted);
            // This must match the UTF-8 encoding used in encrypt.
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isFlagSet() {
        return PreferenceStore.getBoolean(ActivityLauncher.getFlagKey(), false);
    }

    public static void setFlag(Boolean b) {
        PreferenceStore.putBoolean(ActivityLauncher.getFlagKey(), b);
    }

    /**
     * Record the attempt; if the attempt was successful, set to 0. If it failed, increment the number of
     * stored attempts. If the attempt count reaches max (5), reset stored credentials and report authentication
     * failure.
     *
     * @param context        A context for passcode-clearing operations
     * @param attemptedCode  The pin code that the user attempted
     * @param orgId          The org id that they were attempting to log into
     * @return 0 if the passcode authentication has failed, -1 if the passcode was validated, or the
     *         number of attempts left before clearing occurs, if the pin code was not validated
     */
    public static int recordPasscodeAttempt(Context context, String attemptedCode, String orgId) {
        // Has the user actually entered their passcode correctly?
        if (attemptedCode.equals(DeviceSettings.getPasscodeFor(orgId))) {
            // Clear out their attempts and say the passcode was validated
            setPasscodeAttempts(0, orgId);

            // -1 is reserved for success and cannot collide with a remaining-attempt count, which
            // is always at least 1.
            return -1;
        }

        // New number of attempts
        int numAttempts = DeviceSettings.getPasscodeAttempts(orgId) + 1;

        // Commit to storage
        setPasscodeAttempts(numAttempts, orgId);

        // Did we reach the max?
        if (numAttempts == 5) {
            // Clear out their passcode and any existing attempts
            DeviceSettings.resetCredentials(context, orgId);

            // The value of 0 is special - it means that the number of failed attempts has reached
            // the limit (not that the user has X attempts remaining)
            return 0;
        }

        // Report how many attempts are left
        return 5 - numAttempts;
    }

    /**
     * Set the number of passcode attempts on the given org. This represents invalid passcode attempts
     *
     * @param attempts The number of attempts
     * @param orgId    The org to set the number of attempts for
     */
    public static void setPasscodeAttempts(int attempts, String orgId) {
        // The value is stored exactly as given, with no range check.
        PreferenceStore.putInt(orgId + PASSCODE_ATTEMPTS_PREFERENCE_KEY, attempts);
    }
}
