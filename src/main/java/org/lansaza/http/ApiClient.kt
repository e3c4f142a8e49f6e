/*
 * Runs HTTP requests whose settings are fixed when a Builder is turned into an ApiClient.
 * Factory.createWithKey or createFromUrl fill the Builder, and build() copies its fields into the
 * client. Each execute or newCall builds the Request first, then a new OkHttpClient derived from
 * HttpClientFactory's client, with a logging interceptor and an optional cache interceptor.
 * fetchBody runs execute and reads the text through readBody, and parseJson and parseAs decode
 * that text with one shared lenient Gson. Failures are logged and returned as null rather than
 * thrown.
 */
package org.lansaza.http

import android.content.Context
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getMajorVersionCode
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.getVersionName
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Wrapper around OkHttp to build and execute requests, when debug is set on a debug build
 * the client is passed to [HttpClientFactory.useDefaultTrustManager]
 */
class ApiClient private constructor(builder: Factory.Builder) {

    private val context: Context = builder.context
    /**
     * The URL is encoded as UTF-8 by HttpClientFactory.encodeUrl only when the builder asked for
     * it; otherwise it is used as given.
     */
    private val url: String = if (builder.encodeUrl) HttpClientFactory.encodeUrl(
        builder.url,
        "UTF-8"
    ) else builder.url
    /**
     * A null or empty override falls back to url, so this value is never null and always names the
     * request in warnings.
     */
    private val overrideUrl: String? = if (!builder.overrideUrl.isNullOrEmpty()) builder.overrideUrl else url
    private val noCache: Boolean = builder.noCache
    private val language: String = builder.language
    private val connectTimeout: Int = builder.connectTimeout
    private val debug: Boolean = builder.debug
    private val readTimeout: Int = builder.readTimeout
    private val minFreshMinutes: Int = builder.minFreshMinutes
    private val maxAgeMinutes: Int = builder.maxAgeMinutes
    /**
     * Computed once per client, and only when the builder enabled it; null means no User-Agent
     * header is added.
     */
    private val userAgent: String? = if (builder.useUserAgent) buildUserAgent(context) else null
    /**
     * This is the builder's own map, not a copy, so headers added to that builder later still
     * reach this client's requests.
     */
    private val headers: HashMap<String, String> = builder.headers

    /**
     * Called for every request, so each call gets its own OkHttpClient built from the shared base
     * client's configuration.
     */
    private fun buildClient(): OkHttpClient {
        val clientBuilder = HttpClientFactory.getOkHttpClient(context).newBuilder()
            .followRedirects(true)
            .followSslRedirects(true)

        // Outside debug builds the override url is logged instead of the real one
        val logUri = if (BuildEnv.isDebug() || overrideUrl == null) {
            url
        } else {
            overrideUrl
        }

        clientBuilder.addInterceptor(LoggingInterceptor(logUri))

        // Both the per-client debug flag and a debug build are required.
        if (debug && BuildEnv.isDebug()) {
            with(HttpClientFactory) { clientBuilder.useDefaultTrustManager() }
        }
        // Zero keeps the base client's timeout; the Builder defaults are 5 s to connect and 20 s
        // to read.
        if (connectTimeout != 0) {
            clientBuilder.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
        }
        if (readTimeout != 0) {
            clientBuilder.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
        }
        // Values are in minutes. 0 for both adds no interceptor. A network interceptor, so the
        // cache stores the rewritten headers.
        if (minFreshMinutes != 0 || maxAgeMinutes != 0) {
            clientBuilder.addNetworkInterceptor(CacheInterceptor(minFreshMinutes, maxAgeMinutes))
        }
        return clientBuilder.build()
    }

    /**
     * Steps run in order and header() replaces earlier values: User-Agent, no-cache headers,
     * Accept-Language, custom headers, then builderInit. A custom header can therefore replace
     * Accept-Language, and builderInit can replace anything, including the URL. Example: language
     * "de" sends "de, en", while "en" or "" sends "en".
     */
    private fun buildRequest(builderInit: (Request.Builder.() -> Unit)? = null): Request {
        val build = Request.Builder().url(url)
        userAgent?.let { agent ->
            if (agent.isNotEmpty()) build.header("User-Agent", agent)
        }

        if (noCache) {
            // FORCE_NETWORK makes OkHttp skip its cache; the explicit headers also ask servers and
            // proxies not to cache.
            build.cacheControl(CacheControl.FORCE_NETWORK)
            build.header("Cache-Control", "no-cache, no-store, must-revalidate")
            build.header("Pragma", "no-cache")
            build.header("Expires", "0")
        }
        build.header(
            "Accept-Language",
            if (language.isNotEmpty() && language != "en") "$language, en" else "en"
        )
        for (key in headers.keys) {
            build.header(key, headers[key]!!)
        }
        builderInit?.let { build.apply(it) }
        return build.build()
    }

    /**
     * Creates a new call for execution
     * @param builderInit A builder config block to customize request
     */
    fun newCall(builderInit: (Request.Builder.() -> Unit)? = null): Call {
        // The call is only created here; the caller must execute or enqueue it and close the
        // response.
        return buildRequest(builderInit).run {
            buildClient().newCall(this)
        }
    }

    /**
     * A null or empty body gives null. A parse error is logged with the override URL and also
     * gives null.
     */
    fun parseJson(): JsonObject? {
        return fetchBody()?.takeIf { it.isNotEmpty() }?.let {
            try {
                gson.fromJson(it, JsonObject::class.java)
            } catch (e: Exception) {
                AppLogger.warn(getTypeName(), "${e.message}($overrideUrl)")
                null
            }
        }
    }

    /**
     * Same path as parseJson, but decodes into the given class.
     */
    fun <T> parseAs(clazz: Class<T>): T? {
        return fetchBody()?.takeIf { it.isNotEmpty() }?.let {
            try {
                gson.fromJson(it, clazz)
            } catch (e: Exception) {
                AppLogger.warn(getTypeName(), "${e.message}($overrideUrl)")
                null
            }
        }
    }

    /**
     * Blocks the current thread. Any exception, not just IOException, is logged and turned into
     * null. The caller owns the returned Response and must close it.
     */
    fun execute(builderInit: (Request.Builder.() -> Unit)? = null): Response? {
        val request = buildRequest(builderInit)
        val client = buildClient()
        if (BuildEnv.isDebug()) {
            // The thread id is truncated to Int to serve as the traffic tag.
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        }
        return try {
            client.newCall(request).execute()
        } catch (e: Exception) {
            AppLogger.warnWithException(getTypeName(), "Unable to get response from $overrideUrl", e)
            null
        }
    }

    fun fetchBody(): String? {
        // Uses the default request with no builderInit. readBody checks success here, so a non-2xx
        // status yields null.
        return execute()?.readBody(overrideUrl)
    }

    companion object Factory {

        /**
         * Characters that Uri.encode leaves untouched in the path part of normalizeUrl.
         */
        private const val URL_SAFE_CHARS: String = "@#&=*+-_.,:!?()/~'%"

        /**
         * Groups are the scheme, the host, and everything after the first slash following the
         * host. "://+" also accepts extra slashes.
         */
        private val URL_PATTERN = "(.*)://+([^/]*)/(.*)".toPattern()

        /**
         * Lenient, so slightly malformed JSON is still accepted; created on first use and shared
         * by all clients.
         */
        private val gson: Gson by lazy { GsonBuilder().setLenient().create() }

        class Builder(val context: Context, val url: String) {
            var overrideUrl: String? = null
            var encodeUrl = false
            var minFreshMinutes = 0
            var maxAgeMinutes = 0
            var useUserAgent = false
            var noCache = false
            var debug = false
            val headers = HashMap<String, String>()
            var language = LocaleSettings.get(context).language
            var connectTimeout = 5
            var readTimeout = 20
            fun build() = ApiClient(this)
            fun addHeader(name: String, value: String) {
                headers[name] = value
            }
        }

        /**
         * Create a simple client with an API key included in all request, passed to the server as
         * HTTP headers.
         * You can customize the client config using the builder parameter
         */
        @JvmStatic
        @JvmOverloads
        fun createWithKey(
            context: Context,
            url: String,
            apiKey: String,
            config: (Builder.() -> Unit)? = null
        ): ApiClient {
            // Enables the user agent and adds session id, API key, version code and version name
            // headers. config runs afterwards, so it can replace any of them.
            return Builder(context, url).apply {
                useUserAgent = true
                addHeader(
                    "x-kustom-session",
                    AppSettings.get(context).getOrCreateGuid()
                )
                addHeader("x-kustom-key", apiKey)
                addHeader("x-kustom-version-code", context.getMajorVersionCode().toString())
                addHeader("x-kustom-version-name", context.getVersionName())
            }.run {
                config?.invoke(this)
                build()
            }
        }

        /**
         * Return the canonical form for the given url
         */
        @JvmStatic
        fun normalizeUrl(uri: String): String {
            val matcher = URL_PATTERN.matcher(uri)
            return if (matcher.find()) {
                val grCount = matcher.groupCount()
                (matcher.group(1) ?: "https") + "://" + matcher.group(2) + "/" + (if (grCount > 2) Uri.encode(
                    matcher.group(3),
                    URL_SAFE_CHARS) else "")
            } else uri
        }

        /**
         * Create a client from the given url
         * You can customize the client config using the builder parameter
         */
        @JvmStatic
        @JvmOverloads
        fun createFromUrl(
            context: Context,
            url: String,
            config: (Builder.() -> Unit)? = null
        ): ApiClient {
            return Builder(context, url).apply {
                config?.invoke(this)
            }.build()
        }

        /**
         * Builds "APPNAME/version (Android release; model; brand device; language)" with the app
         * name uppercased. Locale.US keeps the formatting independent of the device locale.
         */
        private fun buildUserAgent(context: Context): String {
            return String.format(
                Locale.US, "%s/%s (Android %s; %s; %s %s; %s)",
                BuildEnv.appName().uppercase(),
                context.getVersionName(),
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.BRAND,
                Build.DEVICE,
                Locale.getDefault().language
            )
        }

        private class CacheInterceptor(minFreshMinutes: Int, maxAgeMinutes: Int) : Interceptor {
            /**
             * Minutes become seconds using Long arithmetic, so 5 becomes 300.
             */
            private val minFreshSeconds: Long = minFreshMinutes * 60L
            private val maxAgeSeconds: Long = maxAgeMinutes * 60L
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val originalResponse = chain.proceed(chain.request())
                val builder = originalResponse.newBuilder()
                // These lines rewrite the response headers only, after the network call. header()
                // replaces, so when both are set they go out in one Cache-Control value.
                if (minFreshSeconds != 0L) {
                    builder.header("Cache-Control", "min-fresh=$minFreshSeconds")
                }
                // Example: 1 and 10 minutes give "min-fresh=60, max-age=600".
                if (maxAgeSeconds != 0L) {
                    builder.header("Cache-Control",
                        if (minFreshSeconds != 0L) "min-fresh=$minFreshSeconds, max-age=$maxAgeSeconds" else "max-age=$maxAgeSeconds")
                }
                return builder.build()
            }
        }

        private class LoggingInterceptor(private val logUri: String) : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // The measured time covers everything later in the chain, including the network
                // exchange.
                val t1 = System.currentTimeMillis()
                val response = chain.proceed(request)
                val t2 = System.currentTimeMillis()
                // Logs the chosen log URI, the status code, whether a body object exists, and the
                // elapsed milliseconds.
                AppLogger.infoFormat(
                    this.getTypeName(),
                    "FETCHED: %s [r=%d:c=%b] %dms",
                    logUri,
                    response.code,
                    response.body != null,
                    t2 - t1
                )
                return response
            }
        }
    }

}
