/*
 * Provides static helpers that hash a string to a lowercase SHA-1 hex digest, optionally after
 * scrambling it with its own character codes, and that decode Base64 text and decrypt it with DES
 * in ECB mode with PKCS5 padding. decryptDes and decryptWithDefaultKey both funnel into
 * decryptDesWithIv, passing the key again as the vector argument. decryptWithDefaultKey reads the
 * shared static defaultKey at call time, so reassigning that field affects every later call.
 */
package com.qualera.gen;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * services for encryption and decryption
 */
public class CryptoUtils {
    // Default DES key used by decryptWithDefaultKey
    public static String defaultKey = "CHANGEME";

    /**
     * Hashes a string using SHA-1 algorithm.
     *
     * @param string input string
     * @return hexadecimal (lowercase) hash of the input string
     */
    public static String sha1Hex(String string) {
        String sha1 = null;
        try {
            MessageDigest msdDigest = MessageDigest.getInstance("SHA-1");
            // getBytes() without a charset uses the platform default encoding, so non-ASCII input
            // is hashed in that encoding.
            msdDigest.update(string.getBytes());
            byte[] bytes = msdDigest.digest();
            StringBuffer buffer = new StringBuffer();
            for (byte aByte : bytes) {
                // Masking with 0xFF widens the byte to 0..255, so each byte always prints as
                // exactly two hex digits, giving a 40-character digest.
                buffer.append(String.format("%02X", aByte & 0xFF));
            }
            // hex digest should be lower case
            sha1 = buffer.toString().toLowerCase();
        } catch (NoSuchAlgorithmException ignored) {
        }
        // Stays null when SHA-1 is unavailable, because that exception is caught and discarded.
        return sha1;
    }

    /**
     * Decrypts a base-64 encoded string with DES in ECB mode
     *
     * @param textBase64 base64 encoded text
     * @param desKey     key used to decrypt the text
     * @return decoded text
     * @throws Exception if decryption fails
     */

    public static String decryptDes(String textBase64, String desKey) throws Exception {
        return decryptDesWithIv(textBase64, desKey, desKey);
    }

    public static String decryptDesWithIv(String textBase64, String desKey, String vector) throws Exception {
        try {
            // DESKeySpec takes the first 8 bytes of the UTF-8 key and throws when there are fewer
            // than 8. That error, like bad Base64, a wrong key or bad padding, is rewrapped by the
            // catch below.
            DESKeySpec dks = new DESKeySpec(desKey.getBytes("UTF-8"));
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey key = skf.generateSecret(dks);
            AlgorithmParameterSpec iv = new IvParameterSpec(vector.getBytes());
            Cipher cipher = Cipher.getInstance("DES" + "/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(Base64.decode(textBase64, Base64.DEFAULT));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Every failure surfaces as a plain Exception with the original as its cause, so
            // callers must inspect getCause() for the specific type.
            throw new Exception(e);
        }
    }


    /**
     * @param string input string
     * @return hash of a string built from the input by prepending the character codes at even positions
     * and appending those at odd positions, e.g "ABC" -> sha1Hex("6765ABC66")
     */
    public static String hashScrambled(String string) {
        String newString = string;
        for (int i = 0, l = string.length(); i < l; i++) {
            char c = string.charAt(i);
            if (i % 2 == 1) {
                newString += (int) c;
            } else {
                // Even indices prepend and odd indices append the decimal code. For "ABC": 'A'
                // gives "65ABC", 'B' gives "65ABC66" and 'C' gives "6765ABC66", which is then
                // hashed.
                newString = (int) c + newString;
            }
        }
        return CryptoUtils.sha1Hex(newString);
    }

    public static String decryptWithDefaultKey(String details) throws Exception {
        return decryptDesWithIv(details, defaultKey, defaultKey);
    }
}
