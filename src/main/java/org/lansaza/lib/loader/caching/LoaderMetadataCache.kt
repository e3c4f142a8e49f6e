/*
 * Stores loader metadata strings on disk, keyed by URI, in a DiskLruCache under the external cache
 * directory. The cache opens lazily on the first read or write, and each entry holds one string at
 * index 0 under a key from buildKey. Failures on either path are logged and swallowed: a read
 * returns null and a write is simply lost.
 */
package org.lansaza.lib.loader.caching

import android.content.Context
import android.net.Uri
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.utils.PackageUtils

internal class LoaderMetadataCache(context: Context) {

    /**
     * The app version code is the cache's app version, so a new build discards old entries.
     * cacheVersion is passed as the value count per entry, and the total size is capped at 5 MiB.
     */
    private val diskCache : DiskLruCache by lazy {
        DiskLruCache.open(File(context.externalCacheDir, "loader_metadata"),
            PackageUtils.getVersionCode(context, context.packageName), cacheVersion, 5 * 1024 * 1024L)
    }

    fun readValue(uri: Uri): String? =
        buildKey(uri).run {
            try {
                val snapshot = diskCache.get(this)
                // A missing key gives a null snapshot and therefore a null result.
                snapshot?.getString(0)
            } catch (e: Exception) {
                Logger.errorWithCause(this@LoaderMetadataCache.logTag(), "Unable to read cache entry $this", e)
                null
            }
        }

    fun writeValue(uri: Uri, value: String) {
        val key = buildKey(uri)
        logTag()
        try {
            // edit returns null while another edit of the same key is open, and in that case
            // nothing is written.
            diskCache.edit(key)?.let { editor ->
                try {
                    editor.set(0, value)
                    editor.commit()
                } catch (e: Exception) {
                    Logger.errorWithCause(logTag(), "Unable to write cache key $key", e)
                } finally {
                    // This also runs after a commit but only discards an edit that did not commit,
                    // so a failed set leaves no partial entry.
                    editor.abortUnlessCommitted()
                }
            }
        } catch (e: Exception) {
            Logger.errorWithCause(logTag(), "Unable to edit cache key $key", e)
        }
    }

    /**
     * buildKey turns a URI with authority a.b, no query and a path hashing to -1 into
     * a_b_0000000000_4294967295. A null path falls back to the hash of the whole URI.
     */
    companion object : LazyValue<LoaderMetadataCache, Context>(::LoaderMetadataCache) {
        private const val cacheVersion : Int = 1

        // Authority plus the unsigned hashes of query and path, zero padded
        private fun buildKey(uri: Uri): String =
            "%s_%010d_%010d".format(
                uri.authority?.replace('.', '_') ?: "unknown",
                (uri.query?.hashCode() ?: 0).toLong() and 0xffffffffL,
                (uri.path?.hashCode() ?: uri.hashCode()).toLong() and 0xffffffffL
            )
    }
}
