/*
 * Encrypts and decrypts strings with DES, keyed by the UTF-8 bytes of a key string. Ciphertext
 * travels as URL-safe, unwrapped Base64 on both sides, so the output of encrypt is the input
 * decrypt expects. The class also produces random 16-digit hex ids.
 */
package org.lansaza.lib.utils;

import android.util.Base64;
import android.util.Log;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.lansaza.lib.KLog;

public class EncryptionHelper {

    private static final String LOG_TAG = KLog.makeLogTag(EncryptionHelper.class);

    /**
     * Returns null when either argument is null or when any step fails, such as bad Base64 or a
     * key shorter than the eight bytes DESKeySpec needs; a failure is only logged.
     */
    public static String decrypt(String myEncryptionKey, String case3) {
        String decryptedText = null;
        if (case3 != null && myEncryptionKey != null) {
            try {
                byte[] encryptedPwdBytes = Base64.decode(case3, Base64.URL_SAFE | Base64.NO_WRAP);

                // DESKeySpec reads just the first eight key bytes, so key strings that differ only
                // after the eighth byte behave the same.
                DESKeySpec keySpec = new DESKeySpec(myEncryptionKey.getBytes("UTF8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(keySpec);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] decryptedTextBytes = cipher.doFinal(encryptedPwdBytes);
                decryptedText = new String(decryptedTextBytes, "UTF8");

            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        return decryptedText;

    }


    /**
     * Follows the same null-on-failure rule as decrypt; decrypting needs the same key string.
     */
    public static String encrypt(String myEncryptionKey, String token) {
        String encryptedText = null;
        if (token != null && myEncryptionKey != null) {
            try {
                DESKeySpec keySpec = new DESKeySpec(myEncryptionKey.getBytes("UTF8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(keySpec);
                byte[] cleartext = token.getBytes("UTF8");

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encryptedText = Base64.encodeToString(cipher.doFinal(cleartext), Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
        return encryptedText;
    }

    public static String getUniqueId() {
        final UUID uuid = UUID.randomUUID();
        // %016x zero-pads the upper 64 bits to exactly 16 hex digits, negative values included, so
        // 0x1f becomes 000000000000001f.
        return String.format("%016x", uuid.getMostSignificantBits());
    }
}
