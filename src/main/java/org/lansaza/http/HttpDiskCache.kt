package org.lansaza.http

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.LruCache
import com.bumptech.glide.disklrucache.DiskLruCache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.normalizeKey
import org.lansaza.lib.utils.NumberUtils
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * A disk cache for temporal HTTP data, key-ed by URL.
 *
 * This class uses Disk LRU cache on the backend
 * and an in-memory key -> metadata LRU cache for quick retrieval of timestamps.
 *
 * The overall Disk LRU cache size is given by [MAX_CACHE_BYTES].
 *
 * External clients only need to call [getCachedFile] and, if it's null, call [fetchToFile]
 * followed later on by a [getCachedFile] call to retrieve the data.
 *
 * Concurrency notes:
 *  This class does not handle concurrency by itself, so client code requesting the same URL from multiple
 *  threads could either issue two HTTP requests, or have access to the Disk Cache to recreate the same files.
 */
class HttpDiskCache private constructor(dir: File, maxCacheBytes: Long) : Closeable {
    companion object {

        /**
         * Each disk entry holds four values, addressed by DATA_INDEX, TIMESTAMP_INDEX,
         * MAX_AGE_INDEX and STALE_AGE_INDEX.
         */
        private const val CACHE_VALUE_COUNT = 4

        /**
         * Maximum cache size in bytes
         */
        private const val MAX_CACHE_BYTES = 256 * 1024 * 1024L

        /**
         * entries' metadata reference
         */
        private const val DATA_INDEX = 0
        private const val TIMESTAMP_INDEX = 1
        private const val MAX_AGE_INDEX = 2
        private const val STALE_AGE_INDEX = 3

        private const val VERSION_INDEX = 1

        /**
         * Retry state is kept per cache key and shared by all instances. A successful fetch
         * removes the key's state.
         */
        private val retryStates = ConcurrentHashMap<String, RetryBackoff>()

        /**
         * In memory LRU cache of key -> CacheMetadata
         * It is used to reduce disk access for retrieving cache metadata (time stamp)
         * This cache is concerned with per key (or entry) metadata. It does not cache
         * file paths. It gives quick access to the entry timestamp.
         */
        private val entryCache = LruCache<String, CacheMetadata>(200)

        private var instance: HttpDiskCache? = null

        private const val MINUTE_MS = 1000 * 60

        @JvmStatic
        @Throws(IOException::class)
        fun getOrCreate(context: Context): HttpDiskCache {
            // Creation is serialized so only one instance opens the cache directory. Later calls
            // return that same instance.
            synchronized(getTypeName()) {
                var cache = instance
                if (cache == null) {
                    val dir = AppSettings.get(context).getStorageDir("http", BuildEnv.storageDirOption(context))
                    cache = HttpDiskCache(dir, MAX_CACHE_BYTES)
                    instance = cache
                }
                return cache
            }
        }

        /**
         * Returns the cache key for [uri]: its host and the hash of the URL, normalized
         */
        @SuppressLint("DefaultLocale")
        private fun computeKey(uri: Uri): String {
            // The %010d format pads the number to at least ten digits, so 42 becomes 0000000042.
            // Two URLs with the same host and hash map to the same key.
            val key = String.format("%s/%010d",
                uri.host,
                NumberUtils.toUnsigned(uri.toString().hashCode()))
            return normalizeKey(key)
        }

        /**
         * Returns the last modified time of the data file of [entry], 0 if not available
         */
        private fun fileLastModified(entry: DiskLruCache.Value?): Long {
            // A null entry, or one without a data file, yields 0, which getCachedEntry treats as
            // not cached.
            val file = entry?.getFile(DATA_INDEX) ?: return 0L
            try {
                return file.lastModified()
            } catch (e: Exception) {
                AppLogger.warnWithException(getTypeName(), "Unable to check file last modified", e)
            }
            return 0L
        }
    }

    private val diskCache = DiskLruCache.open(
        dir, VERSION_INDEX, CACHE_VALUE_COUNT, maxCacheBytes
    )

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    @Throws(IOException::class)
    override fun close() {
        diskCache.close()
    }

    /**
     * Write a cache entry to disk under [key]
     * Returns the [File] where data being stored or null in case of failure.
     */
    fun writeEntry(
        key: String,
        maxAge: Long,
        writer: (stream: OutputStream) -> Unit = { _ -> }
    ): File? {
        var editor: DiskLruCache.Editor? = null
        try {
            editor = diskCache.edit(key) ?: return null

            val file = editor.getFile(DATA_INDEX)

            // Parent directories are created first so that createNewFile does not fail on a
            // missing directory.
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                file.createNewFile()
            }

            file.outputStream().use { fos ->
                writer(fos)
            }

            editor.set(TIMESTAMP_INDEX, System.currentTimeMillis().toString())
            editor.set(MAX_AGE_INDEX, maxAge.toString())
            editor.set(STALE_AGE_INDEX, "0")
            editor.commit()
            return diskCache.get(key)?.getFile(DATA_INDEX)

        } catch (e: Exception) {
            AppLogger.errorWithException(getTypeName(), "Failed to create cache entry for $key", e)
        } finally {
            editor?.abortUnlessCommitted()
        }
        return null
    }


    /**
     * Cache info
     */
    private class CacheMetadata(entry: DiskLruCache.Value, private val timestampMillis: Long) {
        val timestamp: Long
            get() = timestampMillis

        // Default max age is a week
        private val maxAgeSeconds: Int = entry.getString(MAX_AGE_INDEX).toIntOrNull() ?: 604800

        // Default stale age is a week
        private val staleAgeSeconds: Int = entry.getString(STALE_AGE_INDEX).toIntOrNull() ?: 604800


        // Used to check if the response is valid or needs a new request
        // based on it's max-age and stale-age directive
        val isStale: Boolean
            get() {
                val diffSeconds: Long = (System.currentTimeMillis() - timestampMillis) / 1000
                // Age is measured from the file time passed to the constructor, not from the
                // stored TIMESTAMP value. For example, a max age of 3600 on an entry 7200 s old
                // makes it stale. A zero or negative age turns off its check.
                if (maxAgeSeconds in 1..<diffSeconds) {
                    return true
                }
                if (staleAgeSeconds in 1..<diffSeconds) {
                    return true
                }
                return false
            }
    }

    /**
     * Retrieves the cached [CacheMetadata] associated with [uri].
     * Null if no metadata exists
     */
    private fun getCachedEntry(uri: Uri): CacheMetadata? {
        val key = computeKey(uri)
        return try {
            val entry = diskCache.get(key)
            val timestamp = fileLastModified(entry)
            if (timestamp != 0L) {
                var entryData = entryCache[key]
                // Metadata is parsed again whenever the data file's modification time changes, so
                // a rewritten entry never reuses old ages.
                if (entryData == null || entryData.timestamp != timestamp) {
                    entryData = CacheMetadata(entry, timestamp)
                    entryCache.put(key, entryData)
                }
                entryData
            } else {
                // The memory entry is dropped when the disk has no data for the key.
                entryCache.remove(key)
                null
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * returns True if the [uri] is cached and its data is stale.
     */
    fun isStale(uri: Uri): Boolean {
        val entryData = getCachedEntry(uri)
        return entryData != null && entryData.isStale
    }

    /**
     * Downloads the [uri] file to the cache.
     * Subsequent calls to [getCachedFile] will return the downloaded file, provided that the
     * request download is successful.
     * returns null if data cannot be downloaded.
     *
     * Concurrency note: avoid calling this method from multiple places in your code to reduce
     * concurrency issues and HTTP request flooding.
     * Failed requests are guarded by a back off policy: while it is running this returns null.
     */
    fun fetchToFile(uri: Uri): File? {
        var cacheEditor: DiskLruCache.Editor? = null
        var response: Response? = null
        val key = computeKey(uri)
        var cacheEntry: DiskLruCache.Value? = null
        try {
            cacheEntry = diskCache.get(key)
            val retryState = retryStates.get(key)
            // A key with a retry state goes on only once System.currentTimeMillis() is past
            // retryTime. Until then nothing is downloaded.
            if (retryState != null && !retryState.canRetry) {
                return null
            }
            cacheEditor = diskCache.edit(key)
            // Without an editor nothing is downloaded, and the method falls through to the file of
            // the entry read above.
            if (cacheEditor != null) {
                val file = cacheEditor.getFile(DATA_INDEX)
                val request = Request.Builder().url(uri.toString()).build()
                response = httpClient.newCall(request).execute()
                if (!response.isSuccessful) {
                    throw IOException("Unexpected code $response")
                }

                // Log whether the data came from the network or from the HTTP cache
                if (response.networkResponse != null) {
                    AppLogger.infoFormat(getTypeName(), "HTTP FETCHED %s from %s", key, uri.toString())
                } else {
                    AppLogger.infoFormat(getTypeName(), "HTTP CACHE RESPONSE %s from %s", key, uri.toString())
                }

                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }

                response.body!!.use { body ->
                    file.outputStream().use { output ->
                        body.byteStream().copyTo(output)
                    }
                }
                val cacheControl = response.cacheControl

                cacheEditor.set(TIMESTAMP_INDEX, System.currentTimeMillis().toString())
                cacheEditor.set(MAX_AGE_INDEX, cacheControl.maxAgeSeconds.toString())
                cacheEditor.set(STALE_AGE_INDEX, if (cacheControl.mustRevalidate) "0" else
                    cacheControl.maxStaleSeconds.toString())
                cacheEditor.commit()
                // On success the key's backoff is cleared. Its in-memory metadata is dropped next,
                // so the next lookup rebuilds it from the new values.
                retryStates.remove(key)

                // Fresh data, clean metadata
                entryCache.remove(key)
                return diskCache.get(key).getFile(DATA_INDEX)
            }
        } catch (e: IOException) {
            val retryState = retryStates.get(key)
            // The first failure creates a state with one attempt, so the next try comes after 2
            // minutes. Each later failure doubles that: 4, 8, 16 minutes.
            if (retryState == null) {
                retryStates.put(key, RetryBackoff())
            } else {
                retryState.recordFailure()
            }
            AppLogger.warn(getTypeName(), "Cache get failed for $key: ${e.message}, retry: ${retryStates[key]?.retrySeconds} secs")
        } catch (iae: IllegalArgumentException) {
            val retryState = retryStates[key]
            if (retryState == null) {
                retryStates.put(key, RetryBackoff())
            } else {
                retryState.recordFailure()
            }
            AppLogger.warn(getTypeName(), "Cache get failed for $key: ${iae.message}, retry: ${retryStates[key]?.retrySeconds} secs")
        } finally {
            try {
                // Errors during cleanup are ignored so they cannot replace the method's result.
                cacheEditor?.abortUnlessCommitted()
                response?.close()
            } catch (ignore: Exception) {}
        }
        // After a failed download, the file of the entry read before the attempt is returned, or
        // null if there was none.
        return cacheEntry?.getFile(DATA_INDEX)
    }

    /**
     * Get a cached [File] for [uri]
     *
     * @return Null if no cached data exist for [uri]
     */
    fun getCachedFile(uri: Uri): File? {
        val key = computeKey(uri)
        try {
            val ret = diskCache.get(key)
            if (ret != null) {
                return ret.getFile(DATA_INDEX)
            }
        } catch (ignore: IOException) {
        }
        return null
    }


    class SizeComparator: Comparator<Pair<String, Long>> {
        override fun compare(a: Pair<String, Long>, b: Pair<String, Long>): Int {
            return when {
                // The order is by value from largest to smallest, with ties broken by key from
                // largest to smallest.
                a.second < b.second -> 1
                a.second > b.second -> -1
                a.first < b.first -> 1
                a.first > b.first -> -1
                else -> 0
            }
        }
    }

    fun getFileForKey(key: String): File? {
        try {
            return diskCache.get(key)?.getFile(DATA_INDEX)
        } catch (e: IOException) {
            return null
        }
    }

    /**
    * Returns a map of key -> timestamp of the entries in the in-memory
    * metadata cache, sorted with [SizeComparator].
    */
    fun snapshotSizes(): Map<String, Long> {
        // Only keys present in the in-memory metadata cache appear. toMap keeps the sorted order.
        return entryCache.snapshot()
            .mapValues { it.value.timestamp }
            .toList()
            .sortedWith(SizeComparator())
            .toMap()
    }

    fun getLastModified(uri: Uri): Long {
        val key = computeKey(uri)
        // A memory hit returns its stored timestamp without checking the disk.
        var cacheData = entryCache[key]
        if (cacheData == null) {
            cacheData = getCachedEntry(uri)
        }
        return cacheData?.timestamp ?: 0L
    }

    fun isAvailable(uri: Uri): Boolean {
        val key = computeKey(uri)
        val retryState = retryStates[key]
        // This is true when no failure is recorded for the key or when its retry time has passed.
        return retryState == null || retryState.canRetry
    }


    private class RetryBackoff {
        /**
         * Construction counts as the first failure, at the current time.
         */
        private var lastFailureMillis = System.currentTimeMillis()
        private var attempts = 1

        val retryTime: Long
            get() {
                // With 1 attempt the wait is 2 minutes after the last failure, with 2 attempts it
                // is 4 minutes, and with 3 attempts it is 8 minutes.
                val factor = 2.0.pow(attempts.toDouble()).toInt()
                return lastFailureMillis + factor * MINUTE_MS
            }

        val retrySeconds: Int
            get() {
                val retry = 2.0.pow(attempts.toDouble())
                // Three attempts give 8 * 60000 / 1000 = 480 seconds, which matches retryTime's
                // wait.
                return retry.toInt() * MINUTE_MS / 1000
            }

        fun recordFailure() {
            lastFailureMillis = System.currentTimeMillis()
            attempts++
        }

        val canRetry: Boolean
            get() {
                return System.currentTimeMillis() > retryTime
            }
    }
}
