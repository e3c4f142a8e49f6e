/*
 * Reads values from Firebase Remote Config and turns them into a number, Base64-decoded text, or a
 * comma-split list. To build the list, the value is reversed, Base64-decoded, AES-decrypted with a
 * key from a native library, Base64-decoded again and inflated. The string readers go through
 * getString, which gets the default app's instance, applies the XML defaults and trims the result.
 * Decoding failures are caught and give an empty string or an empty array.
 */
package org.lansaza.lib.firebase;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.internal.FirebaseRemoteConfigInfoImpl;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

public class RemoteConfigHelper {

    private static final String logTag = KLog.makeTag(RemoteConfigHelper.class);

    static {
        // Loading happens when the class initializes, so getSeedNative has its implementation
        // before getDecryptedList calls it.
        System.loadLibrary("remote-config-lib");
    }

    private RemoteConfigHelper() {
    }

    private static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig remoteConfig;
        remoteConfig = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance());
        // Defaults are applied on every call, and the task returned by setDefaultsAsync is not
        // awaited here.
        remoteConfig.setDefaultsAsync(R.xml.fb_defaults);
        return remoteConfig;
    }

    public static long getLastFetchTime() {
        FirebaseRemoteConfigInfo info;
        try {
            info = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance()).getInfo();
        } catch (Exception e) {
            KLog.log(logTag, "Unable to get last firebase config update");
            return 0;
        }
        FirebaseRemoteConfigInfoImpl infoImpl = (FirebaseRemoteConfigInfoImpl) info;
        try {
            // The fetch time is in milliseconds, and 0 is returned when either lookup step throws.
            return infoImpl.getFetchTimeMillis();
        } catch (Exception e) {
            KLog.log(logTag, "Unable to get last firebase config update");
            return 0;
        }
    }

    public static int getMinRelease(String competetion) {
        // The key is "min_release_" followed by the argument, and NumberUtils.toInt gives 0 for an
        // empty or non-numeric value.
        return NumberUtils.toInt(getString(String.format("%s_%s", "min_release", competetion)), 0);
    }

    public static String getString(String competetion) {
        return getRemoteConfig().getString(competetion).trim();
    }

    public static String getDecodedValue(String competetion) {
        StringBuilder value = new StringBuilder(getString(competetion));
        if (StringUtils.isEmpty(value.toString())) return "";

        // Restore missing Base64 padding
        int mod4 = value.length() % 4;
        // For a value of length 6, mod4 is 2, so two '=' are appended to give 8 characters; a
        // remainder of 3 gets no padding.
        if (mod4 < 3 && mod4 > 0) {
            for (int i = 0; i < mod4; i++)
                value.append("=");
        }

        String result = "";
        try {
            byte[] data = Base64.decode(value.toString(), Base64.DEFAULT);
            // Decoding errors are caught and printed, so the caller gets "" instead of an
            // exception.
            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static String[] getDecryptedList(String competetion) {
        String string = getString(competetion);
        StringBuilder response = new StringBuilder(string);
        String responseRef = "";
        if (!StringUtils.isEmpty(response.toString())) {
            try {
                // The stored value is reversed before decoding, so the padding below is appended
                // to the reversed string.
                String value = StringUtils.reverse(response.toString());
                // Restore missing Base64 padding
                int mod4 = value.length() % 4;
                if (mod4 < 3 && mod4 > 0) {
                    for (int i = 0; i < mod4; i++)
                        value += "=";
                }
                // Decrypt with the native seed, then Base64-decode and inflate the result
                String seed = getSeedNative();
                byte[] raw = seed.getBytes();
                byte[] encrypted = Base64.decode(value.getBytes(), Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
                byte[] original = cipher.doFinal(encrypted);
                // With NoPadding the decrypted block keeps any filler bytes, and trim() drops
                // leading and trailing characters up to space before the second Base64 decode.
                String originalString = new String(original).trim();

                byte[] decoded = Base64.decode(new StringBuilder(originalString).toString(), Base64.DEFAULT);
                Inflater decompresser = new Inflater();
                decompresser.setInput(decoded);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(decoded.length);
                byte[] buf = new byte[1024];
                // Inflation runs in 1024-byte chunks until the end of the compressed stream is
                // reached.
                while (!decompresser.finished()) {
                    int count = decompresser.inflate(buf);
                    bos.write(buf, 0, count);
                }
                bos.close();
                decompresser.end();
                responseRef = bos.toString();
            } catch (Exception e) {
                e.printStackTrace();
                responseRef = "";
            }
        }
        // StringUtils.split drops empty tokens and returns an empty array for "", so an empty
        // value or any failure gives an empty array rather than null.
        return StringUtils.split(responseRef, ",");
    }

    private static native String getSeedNative();
}
