/*
 * Keeps directory listings, keyed by URI string, for both content-provider trees and plain file
 * paths, so that repeated listings within cacheTimeout skip the provider query. On a miss, list
 * queries the children, stores them with populate and access times, and then registers a content
 * observer for content URIs. The observer's change events are debounced on a private handler
 * thread and mark the listing dirty, which forces the next list to query again. The entries,
 * observers and access times are shared across threads through concurrent maps, and evict,
 * evictStale and clear remove a listing together with its observer.
 */
package org.lansaza.lib.extensions

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import androidx.annotation.VisibleForTesting
import androidx.documentfile.provider.DocumentFile
import org.lansaza.lib.AppLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object DocumentFileCache {
    private const val TAG = "DocumentFileCache"

    /**
     * Listings keyed by the directory URI's toString; each child directory of a recursive listing
     * gets its own entry under its own URI.
     */
    private val entries = ConcurrentHashMap<String, CachedDirectoryListing>()
    val childCache: MutableMap<String, MutableMap<String, DocumentFile>> = ConcurrentHashMap()
    /**
     * Each observer is stored with the resolver it was registered on, so evict and clear can
     * unregister it through that same resolver.
     */
    val observers: MutableMap<String, Pair<ContentObserver, ContentResolver>> = ConcurrentHashMap()

    val cache: MutableMap<String, CachedDirectoryListing>
        get() = entries

    @VisibleForTesting
    var cacheTimeout: Long = 60_000L

    /**
     * Created and started on first use, which happens when the first observer is built; the
     * observers' callbacks and the debounced invalidations run on its looper.
     */
    private val thread by lazy { HandlerThread(TAG).apply { start() } }
    private val handler by lazy { Handler(thread.looper) }

    private class DocumentChangeObserver(
        private val key: String,
        handler: Handler
    ) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Debounce bursts of change notifications before marking the listing dirty
            handler.removeCallbacksAndMessages(key)
            // The key serves as the message token, so each new change removes the pending
            // invalidation and reschedules it. A burst of notifications spaced less than 500 ms
            // apart ends in a single invalidate, 500 ms after the last one.
            handler.postAtTime({ invalidate(key) }, key, SystemClock.uptimeMillis() + 500)
        }
    }

    private fun queryChildren(context: Context, uri: Uri): List<CachedDocumentEntry> {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return listFiles(uri)

        val list = mutableListOf<CachedDocumentEntry>()
        // A tree URI with no document segment makes getDocumentId throw, and the listing then
        // starts from the tree's root document.
        val documentId = try {
            DocumentsContract.getDocumentId(uri)
        } catch (e: IllegalArgumentException) {
            DocumentsContract.getTreeDocumentId(uri)
        }
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId)
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE
        )
        try {
            val cursor = context.contentResolver.query(childrenUri, projection, null, null, null)
                ?: return list
            cursor.use {
                while (it.moveToNext()) {
                    // Columns are read by their position in the projection above. Rows with no id
                    // or name are skipped, while a null MIME type is kept.
                    val id = it.getString(0) ?: continue
                    val name = it.getString(1) ?: continue
                    val mimeType = it.getString(2)
                    val lastModified = it.getLong(3)
                    val size = it.getLong(4)
                    val isFolder = mimeType == DocumentsContract.Document.MIME_TYPE_DIR
                    val contentUri = DocumentsContract.buildDocumentUriUsingTree(uri, id)
                    list.add(
                        CachedDocumentEntry(
                            documentId = id,
                            name = name,
                            mimeType = mimeType,
                            lastModified = lastModified,
                            size = size,
                            isDirectory = isFolder,
                            uri = contentUri
                        )
                    )
                }
            }
        } catch (e: SecurityException) {
            // The listing and its observer are dropped, and whatever rows were read before the
            // exception are still returned.
            AppLogger.warn(TAG, "SecurityException querying $uri, evicting cache")
            evict(uri.toString())
        }
        return list
    }

    private fun listFiles(uri: Uri): List<CachedDocumentEntry> {
        val file = File(uri.path ?: return emptyList())
        if (!file.isDirectory) return emptyList()
        val files = file.listFiles() ?: return emptyList()
        return files.map {
            CachedDocumentEntry(
                documentId = it.absolutePath,
                name = it.name,
                mimeType = if (it.isDirectory) DocumentsContract.Document.MIME_TYPE_DIR
                else MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(it.extension.lowercase()),
                lastModified = it.lastModified(),
                size = if (it.isFile) it.length() else 0L,
                isDirectory = it.isDirectory,
                uri = Uri.fromFile(it)
            )
        }
    }

    private fun registerObserver(context: Context, uri: Uri) {
        val key = uri.toString()
        // Only content URIs are observed, and at most one observer is kept per key.
        if (observers.containsKey(key) || uri.scheme != ContentResolver.SCHEME_CONTENT) return
        val observer = DocumentChangeObserver(key, handler)
        val appCtx = context.applicationContext
        val resolver = appCtx.contentResolver
        // putIfAbsent settles races between threads, so only the thread that inserted the entry
        // registers it. The entry is removed again if registration throws.
        val previous = observers.putIfAbsent(key, observer to resolver)
        if (previous != null) return
        try {
            resolver.registerContentObserver(uri, true, observer)
        } catch (e: Exception) {
            observers.remove(key)
            AppLogger.warn(TAG, "Failed to register observer for $uri: ${e.message}")
        }
    }

    private fun evict(key: String) {
        cache.remove(key)
        observers.remove(key)?.let { (observer, resolver) ->
            resolver.unregisterContentObserver(observer)
        }
    }

    fun clear() {
        childCache.clear()
        cache.clear()
        observers.values.forEach { (observer, resolver) ->
            resolver.unregisterContentObserver(observer)
        }
        observers.clear()
    }

    fun evictStale(maxAge: Long) {
        val now = SystemClock.elapsedRealtime()
        // Age is measured from lastAccessedAt, so a listing that is still being read is kept. For
        // example, with maxAge 30000, a listing last read 40000 ms ago is evicted. filter builds a
        // new map, so evicting while walking its keys does not touch the map being read.
        val stale = cache.filter { now - it.value.lastAccessedAt > maxAge }.keys
        stale.forEach { evict(it) }
    }

    @VisibleForTesting
    fun invalidate(key: String) {
        // Only listings that are already cached are marked.
        cache[key]?.let { cache[key] = it.copy(dirty = true) }
    }

    fun list(context: Context, treeUri: Uri, recursive: Boolean = false): List<CachedDocumentEntry> {
        val key = treeUri.toString()
        val now = SystemClock.elapsedRealtime()
        val cachedListing = cache[key]
        // Freshness uses populatedAt, so reads never extend a listing's life past cacheTimeout.
        if (cachedListing != null && !cachedListing.dirty &&
            now - cachedListing.populatedAt < cacheTimeout
        ) {
            cache[key] = cachedListing.copy(
                lastAccessedAt = now
            )
            return if (recursive) {
                // A recursive listing appends each subdirectory's listing after the direct
                // children. Each subdirectory is checked and cached on its own terms.
                cachedListing.entries + cachedListing.entries
                    .filter { it.isDirectory }
                    .flatMap { list(context, it.uri, true) }
            } else {
                cachedListing.entries
            }
        }
        val entries = queryChildren(context, treeUri)
        // The new listing replaces any dirty or expired one.
        cache[key] = CachedDirectoryListing(
            entries = entries,
            populatedAt = now,
            lastAccessedAt = now
        )
        // Called after the listing is stored, and it does nothing if an observer already exists.
        registerObserver(context, treeUri)
        return if (recursive) {
            entries + entries.filter { it.isDirectory }.flatMap { list(context, it.uri, true) }
        } else {
            entries
        }
    }
}
