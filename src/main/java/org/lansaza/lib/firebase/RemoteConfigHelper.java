package org.lansaza.lib.firebase;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.lansaza.lib.LogHelper;

public class RemoteConfigHelper {

    private static final String logTag = LogHelper.makeTag(RemoteConfigHelper.class);

    static {
        System.loadLibrary("remote-config-lib");
    }

    private RemoteConfigHelper() {
    }

    private static com.google.firebase.remoteconfig.a getRemoteConfig() {
        com.google.firebase.remoteconfig.a remoteConfig;
        remoteConfig = com.google.firebase.remoteconfig.a.a(d.d.c.d_2.j());
        remoteConfig.a(n.d.f.b.o_2.fb_defaults);
        return remoteConfig;
    }

    public static long getLastFetchTime() {
        com.google.firebase.remoteconfig.d_2 info;
        try {
            info = com.google.firebase.remoteconfig.a.a(d.d.c.d_2.j()).a();
        } catch (Exception e) {
            LogHelper.log(logTag, "Unable to get last firebase config update");
            return 0;
        }
        com.google.firebase.remoteconfig.internal.k_2 infoImpl = (com.google.firebase.remoteconfig.internal.k_2) info;
        try {
            return infoImpl.a();
        } catch (Exception e) {
            LogHelper.log(logTag, "Unable to get last firebase config update");
            return 0;
        }
    }

    public static int getMinRelease(String competetion) {
        return n.a.a.b.f.a.a(getString(String.format("%s_%s", "min_release", competetion)), 0);
    }

    public static String getString(String competetion) {
        return getRemoteConfig().a(competetion).trim();
    }

    public static String getDecodedValue(String competetion) {
        StringBuilder value = new StringBuilder(getString(competetion));
        if (n.a.a.b.b.a((CharSequence) value.toString())) return "";

        // Restore missing Base64 padding
        int mod4 = value.length() % 4;
        if (mod4 < 3 && mod4 > 0) {
            for (int i = 0; i < mod4; i++)
                value.append("=");
        }

        String result = "";
        try {
            byte[] data = Base64.decode(value.toString(), Base64.DEFAULT);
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
        if (!n.a.a.b.b.a((CharSequence) response.toString())) {
            try {
                String value = n.a.a.b.b.b(response.toString());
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
                String originalString = new String(original).trim();

                byte[] decoded = Base64.decode(new StringBuilder(originalString).toString(), Base64.DEFAULT);
                Inflater decompresser = new Inflater();
                decompresser.setInput(decoded);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(decoded.length);
                byte[] buf = new byte[1024];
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
        return n.a.a.b.b.a(responseRef, ",");
    }

    private static native String getSeedNative();
}
