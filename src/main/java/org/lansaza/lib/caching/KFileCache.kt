/*
 * Keeps local copies of KFile content in a size-capped DiskLruCache and tells callers whether a
 * copy still matches its source. Each entry is keyed by KFile.uniqueKey and holds six slots: the
 * data file plus strings for the requested URL, the source URL, a package name, a version and the
 * write time. getCachedFile chooses between the stored copy and fetchFile, which streams from
 * KFile.openStream and backs off exponentially per key after an IOException. preload fills many
 * entries at once from a ZIP archive. Parsed metadata sits in a companion-level LRU of CacheEntry
 * objects, which the writers drop so that the next check re-reads disk.
 */
package org.lansaza.lib.caching

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.LruCache
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.math.pow
import com.bumptech.glide.disklrucache.DiskLruCache
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.AssetSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.utils.PackageUtils

/**
 * Only getInstance calls the private constructor, so every caller shares one DiskLruCache over the
 * getKFilesDir directory.
 */
@SuppressLint("Recycle")
class KFileCache private constructor(file: File, maxSize: Long) : Closeable {

    /**
     * An IOException from opening the journal propagates out of getInstance.
     */
    private val diskCache: DiskLruCache = DiskLruCache.open(file, APP_VERSION, VALUE_COUNT, maxSize)

    @Throws(IOException::class)
    override fun close() {
        diskCache.close()
    }

    /**
     * Returns true when the copy is stale. The answer comes from ENTRY_CACHE when an entry is held
     * there, otherwise from disk through loadEntry. A key with no disk entry gives false.
     */
    fun isValid(context: Context, kFile: KFile): Boolean {
        val hashId = kFile.uniqueKey
        ENTRY_CACHE[hashId]?.let {
            return it.isStale(context)
        }
        return loadEntry(kFile)?.isStale(context) ?: false
    }

    fun fetchFile(context: Context, kFile: KFile): File? {
        val hashId = kFile.uniqueKey

        // A key that failed before is skipped until its RetryState delay has passed; canRetry
        // applies the same test.
        if (RETRY_STATES.containsKey(hashId) && !RETRY_STATES[hashId]!!.isRetryReady()) {
            return null
        }

        var editor: DiskLruCache.Editor? = null
        var inputStream: InputStream? = null
        try {
            // edit returns null while another editor holds this key, and that is reported as no
            // file rather than waited on.
            editor = diskCache.edit(hashId) ?: return null
            val assetFile = editor.getFile(INDEX_DATA)
            val source = kFile.openStream(context)
            inputStream = source.stream
            FileUtils.copyInputStreamToFile(inputStream, assetFile)
            // The stream is closed here on success because the cleanup block after the catch is
            // reached only on failure.
            try {
                inputStream?.close()
            } catch (e: Exception) {
                // Ignoring
            }

            // Slot 2 gets the source URI, slot 3 its package, slot 4 its version and slot 5 the write
            // time. CacheEntry reads slots 1, 2, 3 and 4 under these same constants.
            editor.set(INDEX_NAME, kFile.url)
            editor.set(INDEX_EXTRA, source.file.url)
            editor.set(INDEX_LENGTH, source.packageName ?: "")
            editor.set(INDEX_TIMESTAMP, source.version.toString())
            editor.set(INDEX_CHECKSUM, System.currentTimeMillis().toString())

            // Only after commit are the backoff and the in-memory CacheEntry cleared, so later
            // staleness checks read the new slots and modification time.
            editor.commit()
            RETRY_STATES.remove(hashId)
            ENTRY_CACHE.remove(hashId)
            // Reading back through get returns the committed file rather than the editor's working
            // file.
            return diskCache.get(hashId).getFile(INDEX_DATA)
        } catch (e: IOException) {
            // The first failure creates a RetryState with one attempt, giving a 2 s delay. Each
            // later failure adds an attempt and doubles the delay: 4 s, 8 s, 16 s.
            RETRY_STATES[hashId]?.recordFailure() ?: run {
                RETRY_STATES[hashId] = RetryState()
            }
            AppLogger.warn(
                getTypeName(),
                "Cache get failed for $hashId: ${e.message}, retry: ${RETRY_STATES[hashId]?.getAttempts()} secs",
            )
        }
        try {
            // This discards the partial data file if commit never ran.
            editor?.abortUnlessCommitted()
            inputStream?.close()
        } catch (e: Exception) {
            // Ignoring
        }
        return null
    }

    fun getCachedFile(context: Context, kFile: KFile, skipNetwork: Boolean): File? {
        val hashId = kFile.uniqueKey
        // The stored copy is bypassed only in debug builds with the no-cache setting on.
        val ignoreCache = BuildEnv.isDebugBuild() &&
            AssetSettings.getInstance(context).isNoCacheOnPresetLoad()

        if (ignoreCache) {
            AppLogger.info(getTypeName(), "Ignoring cache for $kFile")
        }

        return try {
            val entry = diskCache.get(hashId)
            when {
                // The stored copy is returned when caching is on, an entry exists, and either
                // skipNetwork is false or isValid reports it not stale. For example, skipNetwork
                // true with a stale entry goes to fetchFile, while skipNetwork false with no entry
                // returns null.
                !ignoreCache && entry != null && (!skipNetwork || !isValid(context, kFile)) -> {
                    entry.getFile(INDEX_DATA)
                }

                skipNetwork || ignoreCache -> fetchFile(context, kFile)
                else -> null
            }
        } catch (ignore: IOException) {
            // An IOException from get counts as a miss.
            null
        }
    }

    fun getLastModified(kFile: KFile): Long {
        // Gives the data file's modification time held as CacheEntry.timestamp, or 0 when no entry
        // exists.
        return ENTRY_CACHE[kFile.uniqueKey]?.timestamp ?: loadEntry(kFile)?.timestamp ?: 0L
    }

    fun preload(context: Context, kFile: KFile) {
        // Only authority and archive are set, so this KFile names the archive itself, which is
        // opened and unzipped below.
        val baseKFile = KFile.Builder()
            .setAuthority(kFile.authority)
            .setArchive(kFile.archive)
            .build()
        val nestedPresets = mutableListOf<KFile>()
        val unzippedPreset = KFile.Builder(baseKFile)
            .appendPath(PresetVariant.fromPath(baseKFile.url).getEntryName())
            .build()
        // The preset's own entry inside the archive serves as the freshness marker: while it is
        // cached and not stale, the whole archive is skipped.
        val cachedEntry = loadEntry(unzippedPreset)
        if (cachedEntry != null && !cachedEntry.isStale(context)) {
            return
        }

        AppLogger.infoFormat(
            getTypeName(),
            "Preload: %s [%s]",
            kFile,
            if (cachedEntry == null) "new" else "expired",
        )

        var edit: DiskLruCache.Editor? = null
        var error: IOException? = null
        var zipInputStream: ZipInputStream? = null
        try {
            val stream = baseKFile.openStream(context)
            zipInputStream = ZipInputStream(stream.stream)
            var entry: ZipEntry? = null
            while (zipInputStream.nextEntry.also { entry = it } != null) {
                val entryKFile = KFile
                    .Builder(baseKFile)
                    .appendPath(entry?.name)
                    .build()
                // Nested presets are queued and preloaded only after this ZIP stream is closed.
                if (PresetVariant.fromPath(entryKFile.url) == PresetVariant.getNestedPresetVariant()) {
                    nestedPresets.add(entryKFile)
                }
                val id = entryKFile.uniqueKey
                edit = diskCache.edit(id)
                // A key already being edited is skipped, and its memory entry is dropped so the
                // next lookup reads disk.
                if (edit == null) {
                    ENTRY_CACHE.remove(id)
                    continue
                }
                try {
                    // IOUtils.copy reads only up to the end of the current ZIP entry. use closes
                    // the output file but leaves the ZIP stream open for the next entry.
                    FileUtils.openOutputStream(edit.getFile(INDEX_DATA)).use { os ->
                        IOUtils.copy(zipInputStream, os)
                    }
                    // Every entry records the URL preload was called with, plus the archive's
                    // source URL, package and version, so all entries of one archive are judged by
                    // the same staleness inputs.
                    edit.set(INDEX_NAME, kFile.url)
                    edit.set(INDEX_EXTRA, stream.file.url)
                    edit.set(INDEX_LENGTH, stream.packageName ?: "")
                    edit.set(INDEX_TIMESTAMP, stream.version.toString())
                    edit.set(INDEX_CHECKSUM, System.currentTimeMillis().toString())
                    edit.commit()
                } catch (e: IOException) {
                    error = e
                    // One failed write stops the whole archive, and entries already committed are
                    // kept.
                    break
                }
                ENTRY_CACHE.remove(id)
            }
        } catch (e: IOException) {
            error = e
        }
        error?.let {
            AppLogger.warnWithException(
                getTypeName(),
                "Unable to read data from preset: $baseKFile",
                it,
            )
        }

        try {
            // Only the editor from the last iteration can still be uncommitted here.
            edit?.abortUnlessCommitted()
            zipInputStream?.close()
        } catch (e: Exception) {
            // Ignoring
        }

        for (it in nestedPresets) {
            preload(context, it)
        }
    }

    fun canRetry(kFile: KFile): Boolean {
        val hashId = kFile.uniqueKey
        // True for a key with no recorded failure, or one whose delay has passed.
        return !RETRY_STATES.containsKey(hashId) || RETRY_STATES[hashId]?.isRetryReady() == true
    }

    private fun loadEntry(kFile: KFile): CacheEntry? {
        val hashId = kFile.uniqueKey
        return try {
            val entry = diskCache.get(hashId)
            // A missing entry or a data file whose modification time is 0 is treated as absent.
            val lastModified = readLastModified(entry)
            if (lastModified != 0L) {
                // A held CacheEntry is reused only while its timestamp equals the data file's
                // current modification time. A rewritten file gets a fresh CacheEntry, which
                // resets the expired flag.
                ENTRY_CACHE[hashId]?.let {
                    if (it.timestamp == lastModified) {
                        return it
                    }
                }
                // A non-zero lastModified implies entry was non-null, because readLastModified
                // returns 0 for null.
                val cacheEntry = CacheEntry(entry = entry!!, lastModified)
                ENTRY_CACHE.put(hashId, cacheEntry)
                cacheEntry
            } else {
                ENTRY_CACHE.remove(hashId)
                null
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Snapshot of one entry's metadata slots, taken at construction. An IOException from getString
     * reaches loadEntry, which turns it into null.
     */
    private class CacheEntry @Throws(IOException::class) constructor(
        entry: DiskLruCache.Value,
        val timestamp: Long,
    ) {
        /**
         * A missing or non-numeric version becomes 0, which turns off the package check in
         * isStale.
         */
        private val stamp: Long = entry.getString(INDEX_TIMESTAMP)?.toLongOrNull() ?: 0L
        private val uri: Uri? = entry
            .getString(INDEX_EXTRA)
            ?.takeIf { it.isNotBlank() }
            ?.let { Uri.parse(it) }

        private val label: String = entry.getString(INDEX_LENGTH)
        private val key: String = entry.getString(INDEX_NAME)
        private var expired = false
        val kFile: KFile by lazy {
            KFile.Builder(key).build()
        }

        fun isStale(context: Context): Boolean {
            // Staleness is sticky: once true, this object keeps answering true without checking
            // again.
            if (expired) {
                return true
            }
            return when {
                // With a source URI recorded, the requested file's current last-modified time is
                // compared against stamp. Otherwise, a blank package or a zero stamp means never
                // stale. Failing both, the copy is stale when the installed version code is
                // non-zero and above stamp, for example stored 12 against installed 13.
                uri != null -> kFile.getLastModified(context) > stamp
                StringUtils.isBlank(label) || stamp == 0L -> false
                else -> PackageUtils.getVersionCode(context, label).let { it != 0 && it > stamp }
            }.also {
                if (it) {
                    expired = true
                }
            }

        }
    }

    /**
     * Backoff for one key, created at its first failure with attempts set to 1.
     */
    private class RetryState {
        private var lastFailure: Long = System.currentTimeMillis()
        private var attempts: Int = 1

        /**
         * lastFailure plus 1000 × 2^attempts ms: 2000 ms after one failure, 4000 ms after two.
         */
        val retryDelay: Long
            get() = lastFailure + 1000 * 2.0.pow(attempts.toDouble()).toInt()

        fun getAttempts(): Int {
            // The current delay in whole seconds, 2^attempts, which is what the fetchFile log
            // prints.
            return 1000 * 2.0.pow(attempts.toDouble()).toInt() / 1000
        }

        fun recordFailure() {
            lastFailure = System.currentTimeMillis()
            attempts++
        }

        fun isRetryReady(): Boolean {
            return System.currentTimeMillis() > retryDelay
        }
    }



    companion object {
        /**
         * Passed to DiskLruCache.open as the app version; a different value makes it discard the
         * existing entries.
         */
        private const val APP_VERSION = 2
        /**
         * Six slots per entry, indices 0 through 5 below, and fetchFile and preload each write all
         * six.
         */
        private const val VALUE_COUNT = 6
        /**
         * 1024 × 1024 × 100 = 104,857,600 bytes.
         */
        private const val MAX_CACHE_BYTES = (1024 * 1024 * 100).toLong()
        private const val INDEX_DATA = 0
        private const val INDEX_NAME = 1
        private const val INDEX_EXTRA = 2
        private const val INDEX_LENGTH = 3
        private const val INDEX_TIMESTAMP = 4
        private const val INDEX_CHECKSUM = 5
        private var instance: KFileCache? = null
        private const val ENTRY_LIMIT = 1000

        private val RETRY_STATES: ConcurrentHashMap<String, RetryState> =
            ConcurrentHashMap<String, RetryState>()
        /**
         * Holds up to 200 parsed CacheEntry objects, counted per entry because sizeOf is not
         * overridden.
         */
        private val ENTRY_CACHE: LruCache<String, CacheEntry> = LruCache(200)

        @JvmStatic
        @Throws(IOException::class)
        fun getInstance(context: Context): KFileCache =
            synchronized(getTypeName()) {
                // If the constructor throws, instance stays null and the next call tries to open
                // the cache again.
                if (instance == null) {
                    instance = KFileCache(
                        AppEnvironment.getKFilesDir(context),
                        MAX_CACHE_BYTES,
                    )
                }
                instance!!
            }

        @JvmStatic
        fun clearMemory() {
            // Clears only the backoff states; ENTRY_CACHE keeps its entries.
            RETRY_STATES.clear()
        }

        private fun readLastModified(entry: DiskLruCache.Value?): Long {
            // File.lastModified gives 0 for a missing file, so a deleted data file reads the same
            // as no entry.
            return entry
                ?.getFile(INDEX_DATA)
                ?.let {
                    try {
                        it.lastModified()
                    } catch (e: Exception) {
                        AppLogger.warnWithException(
                            getTypeName(),
                            "Unable to check file last modified",
                            e,
                        )
                        0L
                    }
                } ?: 0L
        }
    }
}
