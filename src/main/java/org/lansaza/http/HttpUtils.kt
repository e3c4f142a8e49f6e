/*
 * Percent-encodes URLs byte by byte against a shared table of characters that are left unescaped,
 * and lazily builds one shared OkHttp client with timeouts and a disk cache. encodeUrl splits at
 * the first '?' and sends the part before it to encodePath and the rest to encodeQuery. Both
 * encoders turn the string into bytes in the given charset and pass each byte to
 * percentEncodeChar. The encoders share the safeChars table and toggle '/' and ':' in it before
 * encoding, so each one must set that state first; encodeUrl is synchronized so one call's toggles
 * do not mix with another's.
 */
package org.lansaza.http

import android.content.Context
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom
import java.util.BitSet
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv

object HttpUtils {

    /**
     * Indexed by character code; a set bit means the character is copied as is. Any index that was
     * never set reads as false, including the widened values of negative bytes.
     */
    private val safeChars = BitSet(256)
    private const val spaceCode = ' '.toInt()
    /**
     * 50 MiB, the maximum size given to the OkHttp disk cache.
     */
    private const val cacheSize = 50 * 1024 * 1024L

    /**
     * Created on the first getClient call and reused after that.
     */
    private var client: OkHttpClient? = null

    init {
        // Non-special characters
        for (i in 'a'.toInt()..'z'.toInt()) {
            safeChars[i] = true
        }
        for (i in 'A'.toInt()..'Z'.toInt()) {
            safeChars[i] = true
        }
        for (i in '0'.toInt()..'9'.toInt()) {
            safeChars[i] = true
        }
        safeChars['-'.toInt()] = true
        safeChars['_'.toInt()] = true
        safeChars['.'.toInt()] = true

        /* Special characters */
        safeChars['*'.toInt()] = true
        // '&', '=' and ';' stay unescaped so query separators survive. '?' and space are not in
        // the table, so a space becomes %20.
        safeChars['&'.toInt()] = true
        safeChars['='.toInt()] = true
        safeChars[';'.toInt()] = true
    }

    private fun percentEncodeChar(ch : Char) : String {
        val ci = ch.toInt()
        // Example: byte 0xC3 arrives as 0xFFC3, which is not set, so both hex digits come from its
        // low byte. (0xFFC3 shr 4) and 0xf is 0xC, and 0xFFC3 and 0xf is 3, giving %C3.
        return if( safeChars[ci] ) {
            ch.toString()
        } else {
            val sb = StringBuilder()
            sb.append('%')
            var hv = Character.forDigit(ci.shr(4) and 0xf, 16)
            if ( Character.isLetter(hv) ) {
                // Character.forDigit returns lowercase letters; subtracting 32 maps 'a'..'f' to
                // 'A'..'F', so escapes come out uppercase.
                hv -= 32
            }
            sb.append(hv)

            hv = Character.forDigit(ch.toInt() and 0xf, 16)
            if ( Character.isLetter(hv) ) {
                hv -= 32
            }
            sb.append(hv)
            sb.toString()
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun encodeQuery(input : String, encoding: String) : String {
        val sb = StringBuilder()

        // '/' and ':' get escaped in the query part
        if( safeChars['/'.toInt()] ) {
            safeChars.clear('/'.toInt())
        }

        if( safeChars[':'.toInt()] ) {
            safeChars.clear(':'.toInt())
        }

        val cs = Charset.forName(encoding)
        val enc: ByteArray = input.toByteArray( cs )
        for (element in enc) {
            val b = element
            // Bytes are signed, so values above 0x7F become negative ints; the mask keeps 16 bits
            // before the table lookup.
            sb.append(percentEncodeChar(b.toInt().and(0xFFFF).toChar()))
        }

        return sb.toString()
    }

    @Throws(UnsupportedEncodingException::class)
    private fun encodePath(input : String, encoding : String) : String {
        val sb = StringBuilder()

        // '/' and ':' are kept as they are in the path part
        if( !safeChars['/'.toInt()] ) {
            // Set here because encodeQuery may have cleared them.
            safeChars.set('/'.toInt())
        }

        if( !safeChars[':'.toInt()] ) {
            safeChars.set(':'.toInt())
        }

        input.toByteArray(Charset.forName(encoding)).forEach { b ->
            sb.append(percentEncodeChar(b.toInt().and(0xFFFF).toChar()))
        }
        return sb.toString()
    }

    /**
     * Builds the default-algorithm X509 trust manager from the default trust store (null KeyStore)
     * and wraps it in a TLSv1.2 SSLContext. It then installs both the socket factory and the
     * manager on the builder. first() throws if the factory yields no X509TrustManager.
     */
    fun OkHttpClient.Builder.configureTrustAll() : OkHttpClient.Builder {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustAllCerts: Array<TrustManager> = arrayOf(trustManager)

        // Install the platform's default trust manager
        val sslContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, trustAllCerts, SecureRandom())

        val sslSocketFactory: SSLSocketFactory = sslContext.socketFactory
        this.sslSocketFactory(sslSocketFactory, trustManager)
        return this
    }

    @Synchronized
    fun getClient(context: Context): OkHttpClient {
        if (client == null) {
            val cacheDir = AppSettings.get(context).getStorageDir("http", BuildEnv.isDebug(context))
            client = OkHttpClient.Builder().run {
                connectTimeout(15, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                cache(Cache(cacheDir, cacheSize))
                build()
            }
        }
        return client!!
    }


    @Synchronized
    @Throws(UnsupportedEncodingException::class)
    fun encodeUrl(url : String, enc : String ) : String {
        // Only the first '?' splits the URL; any later '?' falls into the query part and is
        // escaped as %3F.
        val urlStart : Int = url.indexOf('?')
        val sb = StringBuilder()

        if( urlStart==-1 ) {
            sb.append(encodePath(url, enc))
        } else {
            sb.append(encodePath(url.substring(0,urlStart),enc))
            sb.append("?")
            sb.append(encodeQuery(url.substring(urlStart + 1), enc))
        }
        return sb.toString()
    }

}
