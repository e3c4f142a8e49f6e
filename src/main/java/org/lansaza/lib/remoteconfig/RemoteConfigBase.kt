/*
 * Keeps an app configuration that starts from a bundled JSON asset and a defaults XML, and
 * refreshes it from a remote JSON through an OkHttp client with a disk cache. Construction
 * launches two IO coroutines: one loads the asset config and then starts a remote fetch, and the
 * other reads key/value pairs from the XML into an override map and then completes the initialized
 * signal. Every read through getConfig first checks staleness and may start a background fetch,
 * which replaces the ConfigRoot held in an AtomicReference. The success and failure timestamps
 * together decide when the next fetch may run, and lastUpdated records when visible data last
 * changed.
 */
package org.lansaza.lib.remoteconfig

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Base64
import androidx.annotation.VisibleForTesting
import com.google.gson.JsonElement
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.use
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import app.remoteconfig.ConfigFeatured
import app.remoteconfig.ConfigKeys
import app.remoteconfig.ConfigRoot
import app.remoteconfig.LauncherInfo
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import org.lansaza.config.DebugSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.serialization.JsonSerializer
import org.lansaza.lib.serialization.JsonSerializer2
import org.xmlpull.v1.XmlPullParser
import resources.R

abstract class RemoteConfigBase(
    private val context: Context,
    private val maxAgeMillis: Long = 24 * 60 * 60 * 1000L,
    private val retryIntervalMillis: Long = 60 * 60 * 1000L
) : RemoteConfig {

    /**
     * Starts as an empty ConfigRoot so reads made before either load finishes still return an
     * object; later it is replaced whole, never mutated.
     */
    private val cachedConfig = AtomicReference(ConfigRoot())
    private val overrides = ConfigKeys()
    /**
     * SupervisorJob keeps one failed load or fetch coroutine from cancelling the others in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy, so the cache directory and client are only created on the first remote fetch.
     */
    private val lazyHttpClient = lazy { createHttpClient() }
    private val lastSuccessTime = AtomicLong(0L)
    private val lastFailureTime = AtomicLong(0L)
    /**
     * Held by refreshIfStale as a cheap early exit; fetchRemoteConfig does the atomic getAndSet
     * that actually prevents two fetches running at once.
     */
    private val isFetching = AtomicReference(false)
    private var processName: String? = null

    @Volatile
    private var lastUpdated: Long = 0

    /** Completed once the local keys are loaded (subclasses may complete it later). */
    protected val initialized = CompletableDeferred<Unit>()

    /**
     * The jobs launch while the object is being constructed, so this is declared after every field
     * they use, because property initializers run in order; any overridden hooks they call may run
     * before a subclass has set its own properties.
     */
    private val startupJobs = listOf(
        loadLocalConfig(),
        loadLocalKeys()
    )

    companion object {
        private const val configFileName = "config.json"
        private const val remoteConfigUrl = "https://api.remote-config.example/data/config.json"
        val TAG: String = AppLogger.tagFor(RemoteConfigBase::class.java)
    }

    private fun refreshIfStale() {
        if (isFetching.get()){
            return
        }
        val now = System.currentTimeMillis()
        val lastSuccess = lastSuccessTime.get()
        val lastFailure = lastFailureTime.get()

        // With the defaults, lastSuccess 0 and lastFailure 0 give successStale true, so the first
        // read fetches; after a failure at time T, nothing fetches until T plus one hour.
        val successStale = now - lastSuccess > maxAgeMillis
        // Retries are keyed to failures only; lastFailure stays 0 until a fetch fails.
        val retryAllowed = lastFailure > 0 && now - lastFailure > retryIntervalMillis

        if ((successStale && lastFailure == 0L) || retryAllowed) {
            if (lastSuccess > 0) {
                AppLogger.info(
                    getTypeName(),
                    "Config is stale or failed, retrying..."
                )
            }
            fetchRemoteConfig()
        }
    }

    private fun createHttpClient(): OkHttpClient {
        // The cache is split per process name so that separate processes of the app do not share
        // one OkHttp cache directory.
        val cacheDir = File(context.cacheDir, "remote_config/${getProcessName()}").apply {
            if (!exists()) mkdirs()
        }
        val cache = Cache(cacheDir, 5L * 1024 * 1024) // 5 MB
        return OkHttpClient.Builder()
            .cache(cache)
            .build()
    }

    open fun onFetchFinished() {}

    open fun onLocalKeysLoaded() {
        initialized.complete(Unit)
    }

    /**
     * Suspends until onLocalKeysLoaded completes the deferred, which happens even if the XML
     * failed to parse.
     */
    open suspend fun awaitSetup() {
        initialized.await()
    }

    /** A feature value from another source when the config has none; none here. */
    open fun readFeatureFallback(context: Context, key: String): String? = null

    open fun onFeatureResolved(context: Context, key: String, value: String) {}

    private fun fetchRemoteConfig() = scope.launch {
        if (isFetching.getAndSet(true)) {
            return@launch
        }
        // getConfig re-enters refreshIfStale, but isFetching is already true here, so this read
        // never starts another fetch.
        val current = getConfig().versionCode
        try {
            var newConfig: ConfigRoot? = null
            var responseFromCache = false
            // fetchRemoteFile runs synchronously on this IO thread; a Gson error from the callback
            // escapes it and is handled by the catch below as a failure.
            fetchRemoteFile { json, isCached ->
                newConfig = JsonSerializer.gson.fromJson(json, ConfigRoot::class.java)
                responseFromCache = isCached
            }

            // When the callback never ran, the failure time is recorded and this returns, so the
            // next fetch waits for the retry interval.
            val config = newConfig ?: run {
                lastFailureTime.set(System.currentTimeMillis())
                // Returning from the launch block still runs the finally clause, so isFetching is
                // reset and onFetchFinished is called.
                return@launch
            }

            val newVersion = config.versionCode

            // A response served from the HTTP cache is applied even when its version is not newer;
            // a network response replaces the config only if its versionCode is higher, for
            // example v5 over v4 but not v4 over v4.
            if (newVersion <= current && !responseFromCache) {
                AppLogger.info(getTypeName(), "Config (v$newVersion <= v$current), no update needed.")
            } else {
                AppLogger.info(getTypeName(), "Config (v$newVersion > v$current), updating...")
                cachedConfig.set(config)
                setLastUpdated(System.currentTimeMillis())
            }
            // Any parsed response counts as a success, even one that changed nothing, and clears
            // the failure time so staleness is measured from now.
            lastSuccessTime.set(System.currentTimeMillis())
            lastFailureTime.set(0L)
        } catch (e: Exception) {
            lastFailureTime.set(System.currentTimeMillis())
            AppLogger.errorWithException(getTypeName(), "Exception during remote config fetch", e)
        } finally {
            onFetchFinished()
            isFetching.set(false)
        }
    }

    @VisibleForTesting
    open fun fetchRemoteFile(
        callback: (String, Boolean) -> Unit
    ) {
        try {
            val request = Request.Builder().url(DebugSettings.get(context).remoteConfigUrl(remoteConfigUrl)).build()

            lazyHttpClient.value.newCall(request).execute().use { response ->
                val fromCache = response.cacheResponse != null
                // On an unsuccessful status the callback is not called, which the caller treats as
                // a failure.
                if (response.isSuccessful) {
                    callback(response.body!!.string(), fromCache)
                }
            }
        } catch (e: IOException) {
            AppLogger.warnWithException(getTypeName(), "Failed to fetch remote file", e)
        }
    }

    @VisibleForTesting
    @Throws(IOException::class)
    open fun openLocalConfigReader(context: Context): Reader {
        return InputStreamReader(context.assets.open(configFileName))
    }

    @VisibleForTesting
    open fun openDefaultsXml(context: Context): XmlPullParser {
        return context.resources.getXml(R.xml.fb_defaults)
    }

    fun putOverride(key: String, value: String) {
        // Writing an unchanged value leaves lastUpdated untouched, so duplicate XML entries do not
        // look like an update.
        if (overrides.entries[key] != value) {
            overrides.entries[key] = value
            lastUpdated = System.currentTimeMillis()
        }
    }

    fun setLastUpdated(timestamp: Long) {
        lastUpdated = timestamp
    }

    override fun isPackageAllowed(pkg: String): Boolean {
        // The app's own package is always allowed; another package needs at least one featured
        // item with that pkg that is not marked pro.
        if (pkg == context.packageName) {
            return true
        }
        return getConfig().featured.values.any { app ->
            app.items.any { it.pkg == pkg && !it.isPro }
        }
    }

    final override fun getConstantList(key: String): Array<String>? {
        val json = getConfig().constants
        val valStr = JsonSerializer2.getString(json, key)
        if (valStr == null) {
            AppLogger.warn(getTypeName(), "Constant list key not found: $key")
            return null
        }
        // A value of "a, b ,c" gives ["a","b","c"]; an empty value gives one empty string, because
        // splitting an empty string returns a single element.
        return valStr.split(",").map { it.trim() }.toTypedArray()
    }

    final override fun getDecodedList(key: String): Array<String> {
        // Reads only the override map filled from the XML, not the remote config; a missing key
        // becomes an empty string and so an empty array.
        val encoded = decodeValue(key)
        return encoded.split(",").filter { it.isNotBlank() }.toTypedArray()
    }

    override fun getFeature(featuredName: String): ConfigFeatured? {
        return getConfig().featured[featuredName]
    }

    override fun getChannel(): String {
        return super.getChannel()
    }

    override fun getRegion(): String {
        return super.getRegion()
    }

    override fun getSeed(): String {
        return RemoteConfigNative.instance.getSeedNative()
    }

    override fun getProcessName(): String {
        // The name is computed once and cached in this field; the field is not synchronized, so
        // two threads may both compute it.
        if (processName != null) {
            return processName!!
        }
        processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val myPid = android.os.Process.myPid()
            // Before API 28 the name comes from matching this pid among running processes, with
            // "unknown" when none matches.
            context.getSystemService(Context.ACTIVITY_SERVICE).let { am ->
                (am as ActivityManager)
                    .runningAppProcesses
                    ?.firstOrNull { it.pid == myPid }
                    ?.processName ?: "unknown"
            }
        }
        AppLogger.info(getTypeName(), "Process name: $processName")
        return processName!!
    }

    final override fun getJsonElement(key: String): JsonElement? {
        return getConfig().constants[key]
    }

    final override fun getConstant(key: String): String? {
        val json = getConfig().constants
        val valStr = JsonSerializer2.getString(json, key)
        if (valStr == null) {
            AppLogger.warn(getTypeName(), "Constant key not found: $key")
        }
        return valStr
    }

    override fun getKeyNames(): List<String> {
        return super.getKeyNames()
    }

    override fun getLaunchers(): Map<String, LauncherInfo> {
        return super.getLaunchers()
    }

    private fun decodeValue(key: String): String {
        val encoded = overrides.entries[key] ?: return ""
        return try {
            // Pad the trimmed value before Base64 decoding
            val fixed = StringBuilder(encoded.trim()).apply {
                // The remainder of length divided by four sets how many '=' are appended: a
                // 6-character value has remainder 2 and becomes 8 characters, while remainder 3
                // adds nothing.
                val pad = length % 4
                if (pad in 1..2) repeat(pad) { append('=') }
            }.toString()

            // Hidden values stay encoded: no cipher is built here (see README).
            fixed

        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun loadLocalConfig() = scope.launch {
        try {
            openLocalConfigReader(context).use { reader ->
                val config = JsonSerializer.gson.fromJson(reader, ConfigRoot::class.java)
                // An asset whose versionCode is zero or missing is ignored, and the empty starting
                // config stays in place.
                if (config.versionCode > 0) {
                    cachedConfig.set(config)
                    setLastUpdated(System.currentTimeMillis())
                    AppLogger.info(getTypeName(), "Local config version: ${getConfig().versionCode}")
                } else {
                    AppLogger.warn(getTypeName(), "Local config version is invalid or not set")
                }
            }
        } catch (e: Exception) {
            AppLogger.errorWithException(getTypeName(), "Failed to load local config", e)
        } finally {
            // The remote fetch starts whether or not the asset loaded, so a remote response is
            // compared against the asset version when it did load.
            fetchRemoteConfig()
        }
    }

    private fun loadLocalKeys() = scope.launch {
        try {
            val parser = openDefaultsXml(context)
            var keyName: String? = null
            var keyValue: String?
            var tag: String? = null

            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // Only start and end tags have names, so tag keeps the last tag seen and the TEXT
                // events that follow are read under it.
                parser.name?.let { tag = it }

                if (parser.eventType == XmlPullParser.TEXT) {
                    val text = parser.text.trim()
                    // Given key a followed by value b, the map gets a=b; keyName is not cleared
                    // after use, so a value with no key before it is stored under the previous
                    // key.
                    when (tag) {
                        "key" -> if (text.isNotEmpty()) keyName = text
                        "value" -> {
                            if (!keyName.isNullOrEmpty() && text.isNotEmpty()) {
                                keyValue = text
                                putOverride(keyName, keyValue)
                            }
                        }
                    }
                }

                parser.next()
            }
            AppLogger.info(getTypeName(), "Local keys loaded: ${overrides.entries.size} entries")
        } catch (e: Exception) {
            AppLogger.errorWithException(getTypeName(), "Failed to load local keys", e)
        } finally {
            // Called from finally so awaitSetup never waits forever, even when the XML cannot be
            // opened or parsed.
            onLocalKeysLoaded()
        }
    }

    final override fun getLastUpdated(): Long {
        return lastUpdated
    }
    /**
     * Waits for both startup coroutines; the remote fetch started by loadLocalConfig is a separate
     * job and is not awaited.
     */
    suspend fun awaitStartupJobs() {
        startupJobs.joinAll()
    }

    private fun getConfig(): ConfigRoot {
        refreshIfStale()
        return cachedConfig.get()
    }
}
