/*
 * Encrypts and decrypts byte arrays with AES/GCM under keys named per organization. getKey
 * resolves a name in order: a Base64 key saved in PreferenceStore, then an existing Keystore
 * entry, then a newly generated 256-bit Keystore key. Both stores use the same prefixed alias.
 * encrypt puts a fresh random IV in front of the ciphertext and decrypt splits it back off, so
 * both calls must use the same key name.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device's stored secrets (tokens, usernames, passcodes) with AES-GCM under named
 * keys; each key is made on first use and kept in the Android Keystore.
 */
public final class TokenCipher {
    private static final String KEY_PREFIX = "TokenCipher#";
    /**
     * encrypt and decrypt both rely on this fixed IV length to find where the ciphertext starts.
     */
    private static final int IV_LENGTH = 12;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private TokenCipher() {
    }

    /**
     * For orgId "123" this gives "MyChart_TokenKey_123", which is stored under the alias
     * "TokenCipher#MyChart_TokenKey_123".
     */
    public static String getKeyName(String orgId) {
        return "MyChart_TokenKey_" + orgId;
    }

    public static String getSecondKeyName(String orgId) {
        return "MyChart_TokenKey2_" + orgId;
    }

    /** Makes the named key if it is missing, or a new one when asked to replace it. */
    public static void configureKey(String keyName, boolean replace, Context context) {
        // Deleting first empties both stores, so getKey falls through to generating a fresh key.
        // Anything encrypted under the old key can no longer be decrypted.
        if (replace) {
            deleteKey(keyName);
        }
        getKey(keyName);
    }

    public static void deleteKey(String keyName) {
        // The preference copy must go along with the Keystore entry. getKey checks the preference
        // first and would otherwise keep returning the old key.
        PreferenceStore.remove(KEY_PREFIX + keyName);
        try {
            loadKeyStore().deleteEntry(KEY_PREFIX + keyName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android Keystore is opened with load(null); it takes no file or password.
        keyStore.load(null);
        return keyStore;
    }

    /** The IV followed by the ciphertext. */
    public static byte[] encrypt(String keyName, byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The tag is 128 bits, and doFinal appends it to the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(keyName), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(data);
        // The output is 12 IV bytes plus the data plus a 16-byte tag, so 10 bytes in give 38 bytes
        // out.
        return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
    }

    public static byte[] decrypt(String keyName, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(keyName), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        // The first 12 bytes are the IV and the rest is ciphertext plus tag. With a wrong key or
        // altered bytes, doFinal throws AEADBadTagException instead of returning data.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    /**
     * Synchronized so that two threads asking for a missing key don't both generate one under the
     * same alias.
     */
    private static synchronized SecretKey getKey(String keyName) {
        String stored = PreferenceStore.getString(KEY_PREFIX + keyName, "");
        if (!stored.isEmpty()) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        try {
            KeyStore keyStore = loadKeyStore();
            if (keyStore.containsAlias(KEY_PREFIX + keyName)) {
                return (SecretKey) keyStore.getKey(KEY_PREFIX + keyName, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(KEY_PREFIX + keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
