/*
 * Stores string values in SharedPreferences encrypted with AES-CBC, using a key that lives in or
 * is protected by the Android keystore. initializeKeyStore must run first: it sets the preferences
 * field and creates the key when needed, and put and get depend on both. On API 23 and above, the
 * AES key is generated inside the keystore. Below API 23, a keystore RSA pair wraps an
 * app-generated AES key, and the wrapped form is saved in preferences. The one-argument put and
 * get build the entry name from the logged-in account, or use no account prefix when nobody is
 * logged in.
 */
package com.zennorel.mobile.services

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Constants
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Key
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.security.auth.x500.X500Principal

/**
 * Lint API-level checks are suppressed for the whole object; the SDK_INT branches in getSecretKey
 * and generateKeyAES pick the pre-M or M+ keystore APIs.
 */
@SuppressLint("NewApi")
object KeystoreService {

    /**
     * typical algos for encryption
     */
    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    /**
     * The cipher chooses the IV at encrypt time, so the IV has to be stored alongside the
     * ciphertext for decrypt to work.
     */
    private const val AES_TRANSFORMATION = "AES/CBC/PKCS7Padding"
    /**
     * RSA is used only below API 23, to wrap and unwrap the AES key.
     */
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * Preferences entry holding the Base64 RSA-wrapped AES key; it is written and read only below
     * API 23.
     */
    private const val RSA_ENCRYPTION_PREFS_KEY = "RSA_ENCRYPTION_PREFS_KEY"
    /**
     * One alias names the AES key on M+ and the RSA pair on older devices.
     */
    private const val KEY_ALIAS = "UCH_KEYSTORE_ALIAS"

    /**
     * Assigned in initializeKeyStore; calling put or get before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences :SharedPreferences
    /**
     * load(null) opens the Android keystore, which needs no input stream or password.
     */
    private val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }

    /**
     * initialize keystore
     */
    fun initializeKeyStore(context: Context) {
        // The application context is used so the singleton does not hold on to the caller's
        // context.
        sharedPreferences = context.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
        // The key is created when the alias is missing, or on older devices when the wrapped AES
        // key is missing; after a reinstall or data wipe the alias may remain while the wrapped
        // AES key is gone.
        if (!keyStore.containsAlias(KEY_ALIAS) ||
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !sharedPreferences.contains(RSA_ENCRYPTION_PREFS_KEY)))
            generateKeyAES(context)
    }

    /**
     * Encrypt content to AES CBC
     */
    private fun encrypt(content: String): String {
        // When no key can be obtained, an empty string is returned instead of throwing.
        val key = getSecretKey() ?: return ""
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // The stored format is Base64(IV), then "]", then Base64(ciphertext); "]" is not a Base64
        // character, so decrypt can split on it.
        val iv = Base64.encodeToString(cipher.iv, Base64.DEFAULT) + "]"
        val encData = Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.DEFAULT)
        return iv + encData
    }

    /**
     * Decrypt AES CBC content
     */
    private fun decrypt(content: String): String {
        // Retrieve IV
        val contentScanner = content.split(Regex("]"))
        // The text before the first "]" is the IV; input without the separator makes the next
        // index throw.
        val ivEnc = contentScanner[0]
        val contEnc = contentScanner[1]

        // Get IV from encoded base
        val iv = Base64.decode(ivEnc, Base64.DEFAULT)
        val spec = IvParameterSpec(iv)
        val key = getSecretKey() ?: return ""

        // Generate DEC
        val cipher = Cipher.getInstance(AES_TRANSFORMATION)
        // CBC decryption needs the same IV that encrypt used, which is why it is parsed from the
        // stored string.
        cipher.init(Cipher.DECRYPT_MODE, key,spec)
        val decData = Base64.decode(contEnc, Base64.DEFAULT)
        // This decodes the bytes as UTF-8, matching the default charset of toByteArray in encrypt.
        return String(cipher.doFinal(decData))
    }

    /**
     * Grabs secret key from android keystore
     */
    private fun getSecretKey(): Key? {
        var key: Key? = null
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On older devices, an asymmetric key unwraps a symmetric key created in the app.
            val asymmetricKey = keyStore.getKey(KEY_ALIAS, null) as PrivateKey?
            val asymmetricPublicKey = keyStore.getCertificate(KEY_ALIAS)?.publicKey
            // Only the private half of this pair is used, to unwrap the stored AES key.
            val keyPair = KeyPair(asymmetricPublicKey, asymmetricKey)

            val encryptedKeyB64 = sharedPreferences.getString(RSA_ENCRYPTION_PREFS_KEY, "")
            val encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT)
            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)
            rsaCipher.init(Cipher.UNWRAP_MODE, keyPair.private)
            // Exceptions in this pre-M branch are not caught here, unlike the M+ branch below, so
            // they reach the caller.
            key = rsaCipher.unwrap(encryptedKey, "AES", Cipher.SECRET_KEY)
        } else {
            try {
                // Errors are logged and leave the key null, which encrypt and decrypt turn into an
                // empty result.
                key = keyStore.getKey(KEY_ALIAS, null)
            } catch (e : Exception) {
                LogHelper.error(e)
            }
        }
        return key
    }

    /**
     * Generates the AES key in android keystore, or an RSA-wrapped AES key on older devices
     */
    private fun generateKeyAES(context: Context) {
        // The type is Any because the two branches build different spec classes; each use below
        // casts it back.
        val kgParameter : Any

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The self-signed certificate for the RSA pair is valid from now until 30 years ahead.
            val end = Calendar.getInstance().apply { add(Calendar.YEAR, 30) }

            kgParameter = KeyPairGeneratorSpec.Builder(context.applicationContext)
                .setAlias(KEY_ALIAS)
                .setSubject(X500Principal("CN=$KEY_ALIAS"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(Calendar.getInstance().time)
                .setEndDate(end.time)
                .build()
        } else {
            val builder = KeyGenParameterSpec
                .Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).run {
                    // The block mode and padding must match AES_TRANSFORMATION, or Cipher.init in
                    // encrypt and decrypt rejects the keystore key.
                    setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    setRandomizedEncryptionRequired(false)
                }

            kgParameter = builder.build()
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Asymmetric RSA Keys
            val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER)
            // The cast restores the spec type lost by storing it as Any.
            keyPairGenerator.initialize(kgParameter as AlgorithmParameterSpec)

            //Symmetric AES Key
            val secretKey = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).generateKey()
            // This creates the RSA pair inside the keystore under KEY_ALIAS.
            val asymmetricKeyPair = keyPairGenerator.generateKeyPair()

            //Wraps the symmetric key in a secure way
            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)
            rsaCipher.init(Cipher.WRAP_MODE,asymmetricKeyPair.public)
            // The wrapped AES key is encrypted with the public key, so only the keystore's private
            // key can recover it in getSecretKey.
            val encryptedKey = rsaCipher.wrap(secretKey)
            val encryptedKB64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT)
            // apply() writes to disk asynchronously, but later reads of this preferences object
            // see the value at once.
            sharedPreferences.edit().putString(RSA_ENCRYPTION_PREFS_KEY, encryptedKB64).apply()
        } else {
            // The key is created inside the keystore; the returned object is discarded because
            // getSecretKey looks it up by alias.
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER).run {
                init(kgParameter as KeyGenParameterSpec)
                generateKey()
            }
        }
    }

    /**
     * Loads content to preference
     */
     fun put(accountId: String, key: String, content: Any) {
        // The entry name joins the account and the key, e.g. accountId "42" and key "pin" give
        // "42_pin"; any content is stored as its toString().
        sharedPreferences.edit().putString(accountId + "_" + key, encrypt(content.toString())).apply()
    }

    /**
     * Loads content from preference
     */
     fun get(accountId: String, key: String) : String {
        val content = sharedPreferences.getString (accountId + "_" + key, "")
        // A missing or empty entry returns "" without trying to decrypt.
        if (!content.isNullOrEmpty())
            return decrypt(content)
        return ""
    }

    /**
     * put userless encryption preference
     */
    fun put(key: String, content: Any) {
        // Values saved while logged out are kept apart from those of any logged-in account.
        val accountId = if(EpicService.isLoggedIn()) EpicService.epicUser.accountId else ""
        put(accountId, key, content)
    }

    /**
     * get userless encryption preference
     */
    fun get(key: String): String {
        val accountId = if(EpicService.isLoggedIn()) EpicService.epicUser.accountId else ""
        return get(accountId,key)
    }
}
