/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, uses Base64 with no line
 * wraps as the text form, and encodes the plaintext as UTF-8. Byte-array keys go through
 * getKeyBytes, which hashes them with SHA-1 and mixes the result with inner and outer pad bytes
 * into a 16-byte AES key. decrypt(String) does the same with WP_SCRAMBLE_KEY. Every method returns
 * "" for null or whitespace input and catches checked crypto errors by printing the stack trace.
 */
package com.brivitra.patientengagement.core.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    /**
     * Transformation name passed to Cipher.getInstance for both directions.
     */
    public final static String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * The same 16-byte IV is used for every call in both directions, so ciphertext only decrypts
     * with these exact bytes.
     */
    public final static byte[] iv = new byte[16];

    // Static key material used by decrypt(String).
    public final static byte[] WP_SCRAMBLE_KEY = "<SCRAMBLE_KEY_PLACEHOLDER>".getBytes(StandardCharsets.UTF_8);

    /**
     * Returns null, not "", when a crypto step fails, so callers can tell blank input ("") apart
     * from failure (null).
     */
    public static String encrypt(String toEncrypt, SecretKey key)
    {
        if (StringUtils.isNullOrWhiteSpace(toEncrypt))
        {
            return "";
        }

        String result = null;

        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            // Output is always a whole number of 16-byte blocks. Example: "hello" (5 bytes) pads
            // to 16 bytes, which Base64 turns into 24 characters.
            byte[] encrypted = cipher.doFinal(toEncrypt.getBytes("UTF-8"));
            result = Base64.encodeToString(encrypted, 0, encrypted.length, Base64.NO_WRAP);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Derives the AES key from the given material on every call. The result is "" only if key
     * derivation throws; a null from the inner encrypt is passed through.
     */
    public static String encrypt(String toEncrypt, byte[] key)
    {
        if (StringUtils.isNullOrWhiteSpace(toEncrypt))
        {
            return "";
        }

        String result = "";

        try
        {
            byte[] keyBytes = getKeyBytes(key);

            SecretKeySpec theKey = new SecretKeySpec(keyBytes, "AES");
            result = encrypt(toEncrypt, theKey);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null on crypto failure, for example when a wrong key makes the padding check fail.
     * Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException, which none
     * of these catch blocks handle, so it reaches the caller.
     */
    public static String decrypt(String toDecrypt, SecretKey key)
    {
        if (StringUtils.isNullOrWhiteSpace(toDecrypt))
        {
            return "";
        }

        String result = null;

        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] dataBytes = Base64.decode(toDecrypt, Base64.NO_WRAP);

            byte[] decrypted = cipher.doFinal(dataBytes);
            result = new String(decrypted, "UTF-8");
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Text produced by encrypt(text, WP_SCRAMBLE_KEY) round-trips through this method, because
     * both derive the key through getKeyBytes.
     */
    public static String decrypt(String toDecrypt)
    {
        if (StringUtils.isNullOrWhiteSpace(toDecrypt))
        {
            return "";
        }

        String result = "";

        try
        {
            byte[] keyBytes = getKeyBytes(WP_SCRAMBLE_KEY);
            SecretKey theKey = new SecretKeySpec(keyBytes, "AES");
            result = decrypt(toDecrypt, theKey);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The same key material always yields the same 16 bytes. Those bytes all come from the hash of
     * pad1, which holds the first 16 of its 20 digest bytes.
     */
    private static byte[] getKeyBytes(byte[] keyMaterial) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // Derives a 16-byte AES key from the SHA-1 hash of the key material using inner/outer pads.

        final int AESMaxKey = 16;
        // Length of each pad; the 20-byte SHA-1 digest fills only the start of it.
        final int SHA1HashSize = 64;
        byte inner = 0x36;
        byte outer = 0x5C;

        byte[] pad1 = new byte[SHA1HashSize];
        byte[] pad2 = new byte[SHA1HashSize];

        byte[] hash = ComputeHash(keyMaterial);

        // Example: for i from 0 to 19 each pad byte is XORed with a digest byte; from 20 to 63 the
        // pads keep their plain values 0x36 and 0x5C.
        for (int i = 0; i < SHA1HashSize; i++)
        {
            pad1[i] = inner;
            pad2[i] = outer;

            if (i < hash.length)
            {
                pad1[i] ^= hash[i];
                pad2[i] ^= hash[i];
            }
        }

        byte[] Result1 = ComputeHash(pad1);
        byte[] Result2 = ComputeHash(pad2);

        byte[] Final = new byte[Result1.length + Result2.length];

        System.arraycopy(Result1, 0, Final, 0, Result1.length);
        System.arraycopy(Final, 0, Final, Result1.length, Result2.length);

        byte[] keyBytes = new byte[AESMaxKey];
        // Final is 40 bytes, so the min is always 16 and the key is always fully filled.
        System.arraycopy(Final, 0, keyBytes, 0, Math.min(Final.length, AESMaxKey));

        return keyBytes;
    }

    /**
     * Returns the 20-byte SHA-1 digest of the whole input array.
     */
    public static byte[] ComputeHash(byte[] inputBytes) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(inputBytes,0,inputBytes.length);
        byte[] output = sha.digest();

        return output;
    }
}
