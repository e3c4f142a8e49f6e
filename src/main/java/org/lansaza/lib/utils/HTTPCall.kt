package org.lansaza.lib.utils

import android.content.Context
import android.net.TrafficStats
import android.os.Build
import com.google.gson.JsonObject
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog

/**
 * A class that allows to perform OkHTTP calls, with KEnv set properties for UserAgent,
 * logging and timeouts
 *
 * @param builder builder instance
 * @constructor Builds a new HTTPCall
 * @property context Android context
 * @property url Url for the call
 * @property logUri URL for logs
 * @property connectTimeout Connection timeout
 * @property readTimeout Read timeout
 * @property noCache Enforces no HTTP caching
 * @property cacheMinFresh Min fresh HTTP cache
 * @property cacheMaxAge Max HTTP cache age
 * @property userAgent HTTP UserAgent
 * @property acceptLanguage HTTP Accept-Language
 * @property headers HTTP headers
 */
class HTTPCall private constructor(builder: Builder) {
    /**
     * Captured once at construction; later changes to the builder do not reach this call.
     */
    private val context: Context = builder.context
    /**
     * isUrlEncoded is a val fixed to false in Builder, so the URL is always passed through
     * encodeUrl with UTF-8.
     */
    private val url: String = if (!builder.isUrlEncoded) {
        HTTPHelper.encodeUrl(builder.url, "UTF-8")
    } else {
        builder.url
    }
    /**
     * A null or empty overrideUrl falls back to the encoded url, so logs always have a non-empty
     * target.
     */
    private val logUri: String = builder.overrideUrl.takeUnless { it.isNullOrEmpty() } ?: url
    private val noCache: Boolean = builder.noCache
    private val acceptLanguage: String = builder.acceptLanguage
    private val connectTimeout: Int = builder.connectTimeout
    private val readTimeout: Int = builder.readTimeout
    private val cacheMinFresh: Int = builder.minFresh
    private val cacheMaxAge: Int = builder.maxAge
    /**
     * Computed once per call. It stays null unless isUseUserAgent was set, and buildRequest then
     * sends no User-Agent header.
     */
    private val userAgent: String? = if (builder.isUseUserAgent) buildUserAgent(builder.context) else null
    private val headers = builder.headers

    companion object {
        private val logTag = KLog.makeLogTag(HTTPCall::class.java)

        /**
         * Creates a new [HTTPCall] instance
         *
         * @param context Android context
         * @param url Url to fetch
         * @param block Setup block
         * @return Newly created [HTTPCall]
         */
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, url: String, block: (Builder.() -> Unit)? = null): HTTPCall {
            // The setup block runs on the builder before build, so anything it sets is copied into
            // the call. A null block keeps every default.
            return Builder(context, url).apply {
                block?.let { it() }
            }.build()
        }

        private fun buildUserAgent(context: Context): String {
            val spec = KEnv.getEnvType().extension.toUpperCase()
            val version = KEnv.getAppVersion(context)
            // Locale.US keeps the pattern's formatting independent of the device locale. The
            // result has the shape "SPEC/version (Android release; model; brand device;
            // language)".
            return String.format(
                    Locale.US,
                    "%s/%s (Android %s; %s; %s %s; %s)",
                    spec,
                    version,
                    Build.VERSION.RELEASE,
                    Build.MODEL,
                    Build.BRAND,
                    Build.DEVICE,
                    Locale.getDefault().language)
        }

        /**
         * Builder class for [HTTPCall]
         *
         * @constructor Builds a new HTTPCall.Builder
         * @param context Android context
         * @param url Initial URL to fetch
         *
         * @property connectTimeout Connection timeout
         * @property readTimeout Read timeout
         * @property isUrlEncoded If the initial URL is already encoded
         * @property isUseUserAgent If the User-Agent header should be included
         * @property noCache Whether to enforce no caching
         * @property overrideUrl A different URL value for logging purposes
         * @property minFresh Min fresh
         * @property maxAge Max age
         * @property acceptLanguage Accept-Language
         */
        class Builder(internal val context: Context, internal val url: String) {
            internal val connectTimeout: Int = 5
            internal val readTimeout: Int = 20
            internal val isUrlEncoded: Boolean = false
            internal var isUseUserAgent: Boolean = false
            internal var noCache: Boolean = false
            internal var overrideUrl: String? = null
            internal var minFresh: Int = 0
            internal var maxAge: Int = 0
            /**
             * The default comes from LocaleSettings when the builder is created. Callers can
             * overwrite it in the create block.
             */
            internal var acceptLanguage: String = LocaleSettings.get(context).language
            internal val headers: HashMap<String, String> = hashMapOf()

            /**
             * Add a request header field.
             *
             * @param name Header name
             * @param value Header value
             */
            fun addHeader(name: String, value: String) {
                // HashMap keeps one value per name, so adding the same name again replaces the
                // earlier value. Iteration order is not the insertion order.
                headers[name] = value
            }

            /**
             * Creates the final [HTTPCall] instance
             *
             * @return Created [HTTPCall]
             */
            fun build(): HTTPCall {
                return HTTPCall(this)
            }
        }

        /**
         * A logging interceptor that logs on KLog
         *
         * @constructor Builds a new LoggingInterceptor
         * @param logUri Uri for logging purposes
         */
        private class LoggingInterceptor(private val logUri: String) : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val start = System.currentTimeMillis()
                val response = chain.proceed(request)
                val end = System.currentTimeMillis()
                // end - start is wall-clock milliseconds spent on the chain, e.g. 1200 is logged
                // as "1200ms".
                KLog.debug(logTag, "FETCHED: %s [r=%d:c=%b] %dms",
                        logUri, response.code, response.cacheResponse != null, end - start)
                return response
            }
        }

        /**
         * A cache interceptor that sets min-fresh and max-age values on the response
         *
         * @constructor Builds a new CacheInterceptor
         * @param minFresh Min fresh (in minutes)
         * @param maxAge Max age (in minutes)
         * @property minFresh Min fresh (in seconds)
         * @property maxAge Max age (in seconds)
         */
        private class CacheInterceptor(minFresh: Int, maxAge: Int) : Interceptor {
            /**
             * Minutes become seconds for Cache-Control, e.g. minFresh 15 gives "min-fresh=900".
             */
            private val minFresh: Long = minFresh * 60L
            private val maxAge: Long = maxAge * 60L

            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.proceed(chain.request()).newBuilder()
                // A zero value means the directive is left out entirely.
                if (minFresh != 0L) {
                    builder.header("Cache-Control",
                            "min-fresh=$minFresh")
                }

                if (maxAge != 0L) {
                    builder.header("Cache-Control",
                            if (minFresh != 0L) "min-fresh=$minFresh, max-age=$maxAge" else "max-age=$maxAge")
                }

                return builder.build()
            }
        }
    }

    private fun buildClient(): OkHttpClient {
        val builder = HTTPHelper.getClient(context).newBuilder()
        // Debug builds always log the real url. Other builds log logUri, which may be the
        // override.
        builder.addInterceptor(LoggingInterceptor(if (KEnv.isDebug()) url else logUri))
        if (connectTimeout != 0) {
            builder.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
        }
        if (readTimeout != 0) {
            builder.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
        }
        // The cache interceptor is only added when at least one of the two values is non-zero.
        if (cacheMinFresh != 0 || cacheMaxAge != 0) {
            builder.addNetworkInterceptor(CacheInterceptor(cacheMinFresh, cacheMaxAge))
        }
        return builder.build()
    }

    private fun buildRequest(): Request {
        val builder = Request.Builder()
        builder.url(url)
        if (!userAgent.isNullOrEmpty()) {
            builder.header("User-Agent", userAgent)
        }
        if (noCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK)
            builder.header("Cache-Control", "no-cache, no-store, must-revalidate")
            builder.header("Pragma", "no-cache")
            builder.header("Expires", "0")
        }
        // English is always kept as the last fallback: "de" gives "de, en", and "en" or an empty
        // value gives just "en".
        builder.header("Accept-Language", if (!acceptLanguage.isNullOrEmpty() && acceptLanguage != "en") "$acceptLanguage, en" else "en")
        // Custom headers are applied after the fixed ones above.
        for ((key, value) in headers) {
            builder.header(key, value)
        }
        return builder.build()
    }

    /**
     * It prepares and returns a OkHttp call instance for the built [HTTPCall]
     *
     * @return An OkHttp call instance
     */
    fun newCall(): Call {
        // Every call builds a fresh request and a fresh client from HTTPHelper's shared client.
        return buildRequest().let {
            buildClient().newCall(it)
        }
    }

    /**
     * Returns a [JsonObject] with the content fetched from the inner URL.
     *
     * @return A JsonObject or null if anything went wrong.
     */
    fun fetchJson(): JsonObject? {
        val result = fetchBody()
        // A null or empty body returns null without parsing. Parse failures are logged with logUri
        // and also return null.
        if (!result.isNullOrEmpty()) {
            try {
                return KEnv.getGson().fromJson(result, JsonObject::class.java)
            } catch (e: Exception) {
                KLog.info(logTag, e.message + "(" + logUri + ")")
            }
        }
        return null
    }

    /**
     * Executes the call synchronously.
     *
     * @return The response
     */
    @Throws(IOException::class)
    fun execute(): Response {
        val request = buildRequest()
        val client = buildClient()
        if (KEnv.isDebug()) {
            // Debug builds tag this thread's traffic with its id, truncated to Int, for
            // TrafficStats accounting.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        }
        return client.newCall(request).execute()
    }

    /**
     * Returns string body of the response.
     *
     * @return String content or null if anything went wrong.
     */
    fun fetchBody(): String? {
        try {
            // use closes both the response and its body, including when the status check throws.
            execute().use { response ->
                response.body?.use { body ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code $response")
                    }
                    return body.string()
                }
            }
        } catch (e: IOException) {
            // A missing body skips the return and falls through to null without any log.
            KLog.info(logTag, e.message + "(" + logUri + ")")
        } catch (npe: NullPointerException) {
            // Ignore
        }
        return null
    }

}
