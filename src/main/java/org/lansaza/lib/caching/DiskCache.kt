package org.lansaza.lib.caching

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.Closeable
import java.io.File
import java.io.IOException
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.safeKey

/**
 * A basic disk cache based on DiskLruCache.
 */
class DiskCache

/**
 * Instantiate a new object in the folder provided
 *
 * @param file the folder in which to store the cache
 * @param size   the maximum number of bytes in this cache. Once the cache
 * reaches that size it will start evicting old items
 */
private constructor(file: File, size: Long) : Closeable {

    // Opened in the constructor, so an IOException from open surfaces through getOrCreate.
    @Transient
    private val cache: DiskLruCache = DiskLruCache
        .open(file, APP_VERSION, VALUE_COUNT, size)

    /**
     * Get the cached file stored for the key provided.
     *
     * @param key  the key this file was cached with
     * @return the cached File, null if not present or if an error occurred
     */
    fun getFile(key: String): File? {
        // Every access goes through safeKey, so reads and writes of the same key reach the same
        // entry.
        val safeKey = safeKey(key)
        try {
            val value = cache.get(safeKey)
            if (value != null) {
                return value.getFile(DATA_INDEX)
            }
        } catch (ignore: IOException) {
        }

        return null
    }

    @Throws(IOException::class)
    override fun close() {
        cache.close()
    }

    fun getLastModified(key: String): Long {
        val safeKey = safeKey(key)
        // Unlike getFile, an IOException from get is not caught here. Returns 0 when there is no
        // entry.
        val value = cache.get(safeKey)
        if (value != null) {
            val file = value.getFile(DATA_INDEX)
            if (file != null) {
                return file.lastModified()
            }
        }
        return 0
    }

    /**
     * Set the file value for the key provided
     *
     * @param context the context
     * @param key     the key to use in order to cache this file
     * @param document  the file to store in cache
     * @return the cached File, null if it could not be stored
     */
    fun putFromDocument(context: Context, key: String, document: DocumentFile): File? {
        val safeKey = safeKey(key)
        var editor: DiskLruCache.Editor? = null
        try {
            // edit returns null while another edit of this key is open; nothing is written then.
            editor = cache.edit(safeKey) ?: return null
            val file = editor.getFile(DATA_INDEX)
            context.contentResolver.openInputStream(document.uri)?.use { from ->
                file!!.outputStream().use { to ->
                    from.copyTo(to)
                }
            }
            editor.commit()
            // The returned file is read back from the cache under the same safe key.
            return cache.get(safeKey)?.getFile(DATA_INDEX)
        } catch (e: IOException) {
            AppLogger.warnWithException(getTypeName(), "Cache set failed for $key / $safeKey",  e)
        }

        try {
            // Only reached after a failure. Errors here are ignored so the method still returns
            // null.
            editor?.abort()
        } catch (ignored: Exception) {
        }

        return null
    }

    companion object {
        /**
         * 100 * 1024 * 1024 = 104857600 bytes.
         */
        private const val MAX_SIZE = (100 * 1024 * 1024).toLong()
        private const val DATA_INDEX = 0
        /**
         * DiskLruCache drops existing entries when this value differs from the one the cache was
         * written with.
         */
        private const val APP_VERSION = 2
        private const val VALUE_COUNT = 1

        private var sInstance: DiskCache? = null

        /**
         * Get or create the default application instance in the generic
         * cache folder
         *
         * @param context The context
         * @return the [DiskCache] instance
         */
        @JvmStatic
        @Throws(IOException::class)
        fun getOrCreate(context: Context): DiskCache {
            // Creation happens under a lock on getTypeName(), so only one instance is opened on
            // the cache folder.
            synchronized(getTypeName()) {
                if (sInstance == null) {
                    AppEnvironment.getGenericDir(context).apply {
                        sInstance = DiskCache(this, MAX_SIZE)
                    }
                }
            }
            return sInstance!!
        }
    }
}
