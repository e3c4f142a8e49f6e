/*
 * Percent-encodes URLs byte by byte and lazily builds one shared OkHttpClient with timeouts and a
 * disk cache. Which characters pass through unescaped is held in the mutable SAFE_CHARS bit set.
 * The path and query helpers toggle '/' and ':' in that set before encoding, so encodeUrl is
 * synchronized to keep one caller's toggles from leaking into another's. The
 * useDefaultTrustManager builder extension wires the platform's default X509 trust manager into a
 * TLSv1.2 context; getOkHttpClient does not call it.
 */
package org.lansaza.http

import android.content.Context
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.util.BitSet
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv

object HttpClientFactory {
    /**
     * The product, 52,428,800, is computed as an Int and only then widened to Long.
     */
    private const val MAX_CACHE_BYTES = (50 * 1024 * 1024).toLong() // 50MB

    private const val SPACE = ' '.code // 0x20 space character
    /**
     * Indexed by character code from 0 to 255; a set bit means that character is written literally
     * instead of as %XX.
     */
    private var SAFE_CHARS: BitSet? = null

    /**
     * Built on the first getOkHttpClient call and then returned unchanged to every later caller.
     */
    private var client: OkHttpClient? = null

    // Static initializer for list of "safe" characters
    init {
       // Runs once, on first access to the object; '/' and ':' are left unset here and are toggled
       // per call by the encoders.
       SAFE_CHARS = BitSet(256)
       var ch: Char
       // Alphabetic Characters (0x61 - 0x7A) and (0x41 - 0x5A)
       ch = 'a'
       while (ch <= 'z') {
           SAFE_CHARS!!.set(ch.code)
           ch++
       }
       ch = 'A'
       while (ch <= 'Z') {
           SAFE_CHARS!!.set(ch.code)
           ch++
       }
       // Numeric Characters
       ch = '0'
       while (ch <= '9') {
           SAFE_CHARS!!.set(ch.code)
           ch++
       }
       // Special Characters
       SAFE_CHARS!!.set('-'.code)   // 0x2D hyphen
       SAFE_CHARS!!.set('_'.code)   // 0x5F underscore
       SAFE_CHARS!!.set('.'.code)   // 0x2E dot
       SAFE_CHARS!!.set('*'.code)   // 0x2A asterisk/star
       SAFE_CHARS!!.set('&'.code)   // 0x26 ampersand
       SAFE_CHARS!!.set('='.code)   // 0x3D equal sign
       SAFE_CHARS!!.set(';'.code)   // 0x3B semicolon
    }

    /**
     * A null KeyStore makes the factory load the platform's default trust store. If no
     * X509TrustManager is returned, first() throws NoSuchElementException. The same builder is
     * returned so calls can chain.
     */
    fun OkHttpClient.Builder.useDefaultTrustManager(): OkHttpClient.Builder {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManager = trustManagerFactory.trustManagers
            .filterIsInstance<X509TrustManager>()
            .first()
        val sslContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        sslSocketFactory(sslSocketFactory, trustManager)
        // Uses the hostname verifier that HttpsURLConnection currently holds as its default.
        hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())

        return this
    }

    /**
     * Byte values at or above 0x80 arrive sign-extended, but only the low eight bits feed the two
     * hex digits, so byte 0xE9 still becomes "%E9".
     */
    private fun encodeChar(c: Char): String {
        if (SAFE_CHARS!!.get(c.code)) return "" + c

        // forDigit yields lowercase 'a' to 'f', which the next line shifts to uppercase.
        val c1 = Character.forDigit(c.code shr 4 and 0xF, 16)
        val c2 = Character.forDigit(c.code and 0xF, 16)
        // Subtracting 97 and adding 65 maps 'a' to 'A', so '?' (0x3F) encodes as "%3F" rather than
        // "%3f".
        return "%" + (if (Character.isLetter(c1)) (c1.code -97 + 65).toChar() else c1).toString() + (if (Character.isLetter(c2)) (c2.code -97 + 65).toChar() else c2).toString()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun encodeQueryPart(text: String, charsetName: String): String {
        val builder = StringBuilder()
        // Clearing these before the loop escapes slashes and colons in the query, so "a/b" becomes
        // "a%2Fb".
        if (SAFE_CHARS!!.get('/'.code)) SAFE_CHARS!!.clear('/'.code)
        if (SAFE_CHARS!!.get(':'.code)) SAFE_CHARS!!.clear(':'.code)
        // Charset.forName throws if the charset name is unknown.
        for (c in text.toByteArray(Charset.forName(charsetName))) {
            builder.append(encodeChar(c.toChar()))
        }

        return builder.toString()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun encodePathPart(text: String, charsetName: String): String {
        val builder = StringBuilder()
        if (!SAFE_CHARS!!.get('/'.code)) SAFE_CHARS!!.set('/'.code)
        if (!SAFE_CHARS!!.get(':'.code)) SAFE_CHARS!!.set(':'.code)

        for (c in text.toByteArray(Charset.forName(charsetName))) {
            builder.append(encodeChar(c.toChar()))
        }

        return builder.toString()
    }

    /**
     * Synchronized because both helpers mutate the shared SAFE_CHARS set.
     */
    @Synchronized
    @Throws(UnsupportedEncodingException::class)
    fun encodeUrl(url: String, enc: String): String {
        // Only the first '?' splits the URL; any later '?' is escaped. For example, "/p?x=a b"
        // becomes "/p?x=a%20b".
        var index = url.indexOf('?')
        val builder = StringBuilder()
        if (index == -1) { // There is nothing beyond the path
            builder.append(encodePathPart(url, enc))
        } else { // Encoding :
            builder.append(encodePathPart(url.substring(0, index), enc)) // Path
            builder.append("?")
            builder.append(encodeQueryPart(url.substring(index + 1), enc)) // Query
        }

        return builder.toString()
    }

    /**
     * Synchronized so that concurrent first calls build only one client; the context is ignored
     * once the client exists.
     */
    @Synchronized
    fun getOkHttpClient(context: Context): OkHttpClient {
        if (client == null) {
            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)

            val cacheFolder = AppSettings.getInstance(context).getCacheFolder("http", BuildEnv.isDebug(context))
            val cache = Cache(cacheFolder, MAX_CACHE_BYTES)
            client = clientBuilder.cache(cache).build()
        }

        return client!!
    }
}
