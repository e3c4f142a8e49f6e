/*
 * Decrypts a Base64 string with AES, using the seed's bytes as the key, and returns the plaintext
 * with surrounding whitespace and control characters trimmed. The private constructor leaves the
 * static method as the only entry point.
 */
package org.lansaza.lib.remoteconfig;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class RemoteConfigDecryptor {

    private final static String ALGORITHM = "AES";

    private RemoteConfigDecryptor() {}

    public static String decrypt(String encryptedData, String seed) throws GeneralSecurityException {
        byte[] encryptedBytes = Base64.decode(encryptedData.getBytes(), Base64.DEFAULT);

        //prepare data
        SecretKeySpec secretKeySpec = new SecretKeySpec(seed.getBytes(), ALGORITHM);

        //prepare cipher
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // With no padding, the decoded input length must be a multiple of 16 bytes, otherwise
        // doFinal throws IllegalBlockSizeException.
        byte[] cleartext = cipher.doFinal(encryptedBytes);
        // trim removes leading and trailing characters up to the space character, which includes
        // any zero bytes left at the end of the final block.
        return new String(cleartext).trim();
    }

}
