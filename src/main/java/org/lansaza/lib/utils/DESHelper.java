/*
 * Encrypts and decrypts UTF-8 text with a DES key built from a secret string. Ciphertext is
 * exchanged as URL-safe Base64 without line breaks. Both methods return null when either argument
 * is null or when any exception occurs, which is logged. Callers therefore get the same null for
 * bad input, a short secret or a wrong key.
 */
package org.lansaza.lib.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.lansaza.lib.KLog;

public class DESHelper {
    private static final String LOG_TAG = KLog.makeLogTag(DESHelper.class);


    /**
     * Reverses encrypt: it Base64-decodes with the same flags, decrypts, then decodes the bytes as
     * UTF-8. A secret shorter than 8 UTF-8 bytes makes DESKeySpec throw, which gives null. Only
     * the first 8 bytes form the key.
     */
    public static String decrypt(String secret, String text) {
        if (secret == null || text == null) {
            return null;
        }
        try {
            byte[] encrypedPwdBytes = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);

            DESKeySpec desKeySpec = new DESKeySpec(secret.getBytes("UTF8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            // "DES" with no mode or padding takes the provider's defaults, so encrypt and decrypt
            // work together only under the same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));

            return new String(plainTextPwdBytes, "UTF8");

        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return null;
        }
    }

    /**
     * Output uses '-' and '_' in place of '+' and '/' and stays on one line, matching what decrypt
     * expects.
     */
    public static String encrypt(String secret, String text) {
        if (secret == null || text == null) {
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(secret.getBytes("UTF8"));

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            byte[] cleartext = text.getBytes("UTF8");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            return Base64.encodeToString(cipher.doFinal(cleartext), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return null;
        }
    }

}
