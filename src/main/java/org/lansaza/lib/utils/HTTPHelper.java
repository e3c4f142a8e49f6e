package org.lansaza.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.BitSet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.lansaza.lib.KEnv;

public class HTTPHelper {

    private static OkHttpClient client = null;
    /**
     * Bytes whose bit is set are copied as is, and all others are percent-encoded. '&', '=' and
     * ';' stay so query separators survive. '%' is not set, so "%20" in the input becomes "%2520".
     */
    private static BitSet safeChars = new BitSet(256);

    static
    {
        //abcdefghijklmnopqrstuvwxyz
        for (int i = 'a'; i <= 'z'; ++i) {
            safeChars.set(i);
        }
        //ABCDEFGHIJKLMNOPQRSTUVWXYZ
        for (int i = 'A'; i <= 'Z'; ++i) {
            safeChars.set(i);
        }
        //0123456789
        for (int i = '0'; i <= '9'; ++i) {
            safeChars.set(i);
        }
        safeChars.set('-');
        safeChars.set('_');
        safeChars.set('.');
        safeChars.set('*');
        safeChars.set('&');
        safeChars.set('=');
        safeChars.set(';');
    }

    /**
     * One client is shared by all callers. The cache directory, "editor" or "http", comes from the
     * first caller's context only.
     */
    public static synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            File cacheDir = new File(context.getExternalCacheDir(),
                    KEnv.isEditor(context) ? "editor" : "http");
            // Cache size is 50 * 1024 * 1024 = 52,428,800 bytes.
            builder.cache(new Cache(cacheDir, 50 * 1024 * 1024));
            client = builder.build();
        }
        return client;
    }

    /**
     * Encode a string to be used in the query part of a URL, as following: encode the string
     * using the given charset and then apply URL encoding (percent encoding)
     *
     * @param query the string to encode
     * @return the encoded string
     */
    private static String encodeQueryPart(String query, String encoding) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // '/' and ':' live in the shared set and are toggled by each call, so each encoder sets
        // the state it needs before its loop.
        if (safeChars.get('/')) {
            safeChars.clear('/');
        }
        if (safeChars.get(':')) {
            safeChars.clear(':');
        }
        final byte[] bytes = query.getBytes(encoding);
        for (byte aByte : bytes) {
            sb.append(percentEncodeChar((char) aByte));
        }
        return sb.toString();
    }
    /**
     * Encode a string to be used in the path part of a URL, as following: encode the string
     * using the given charset and then apply URL encoding (percent encoding), keeping '/' and ':'
     *
     * @param query the string to encode
     * @return the encoded string
     */
    private static String encodePathPart(String path, String encoding) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (!safeChars.get('/')) {
            safeChars.set('/');
        }
        if (!safeChars.get(':')) {
            safeChars.set(':');
        }
        final byte[] bytes = path.getBytes(encoding);
        for (byte aByte : bytes) {
            sb.append(percentEncodeChar((char) aByte));
        }
        return sb.toString();
    }

    public static OkHttpClient.Builder disableSslChecks(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // Without an X509 manager the builder comes back unchanged, as it does when any step
            // throws.
            if (trustManager == null) {
                return builder;
            }

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, new java.security.SecureRandom());
            // Create an ssl socket factory with the default manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, trustManager);
            // Hostnames are checked by the platform default verifier.
            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    public static synchronized String encodeUrl(String url, String encoding) throws UnsupportedEncodingException {
        int qMark = url.indexOf('?');
        StringBuilder sb = new StringBuilder();
        if (qMark == -1) {
            sb.append(encodePathPart(url, encoding));
        } else {
            sb.append(encodePathPart(url.substring(0, qMark), encoding));
            sb.append("?");
            sb.append(encodeQueryPart(url.substring(qMark+1), encoding));
        }
        return sb.toString();
    }

    /**
     * A negative byte cast to char lands above 255, e.g. 0xC3 becomes 0xFFC3, which the 256-bit
     * set never holds. Masking the low byte's two nibbles still gives "%C3". A space gives "%20".
     */
    private static String percentEncodeChar(char c) {
        if (safeChars.get(c)) {
            return String.valueOf(c);
        }
        return "%" +
                Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)) +
                Character.toUpperCase(Character.forDigit((c) & 0xF, 16));
    }
}
