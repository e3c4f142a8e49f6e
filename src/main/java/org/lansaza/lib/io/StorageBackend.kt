package org.lansaza.lib.io

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import org.lansaza.config.AppSettings
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.utils.ZipUtils

/**
 * An abstract class that handles file operations to a specific storage & backend
 *
 * This class provides common defaults for file operations, but allows
 * specific examples of local file storage, DocumentFile, app assets and ContentProvider
 */
internal abstract class StorageBackend(
    protected val kFile: KFile
) {

    /**
     * Ask this backend if this file is available. Default implementation will try to open the stream and close it
     */
    open fun isAvailable(context: Context): Boolean {
        // Check if it's in cache already
        if (KFileCache.FACTORY.getInstance(context).getCachedFile(context, kFile, false) != null) {
            // A cache hit counts as available without opening the source at all.
            return true
        }
        // Try to open stream
        return try {
            // The stream is closed at once, since only whether openStream throws matters. Any
            // exception, not just FileNotFoundException, reports the file as unavailable.
            openStream(context).stream.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * If the content of this storage represents a partial content that should be updated from
     * other storage source form, this method will return `true`
     *
     * Default implementation returns `false`
     */
    open val partial: Boolean
        get() = false

    /**
     * If this storage backend has a local physical file associated, returns it
     */
    open fun getLocalFile(context: Context): File? {
        return null
    }

    /**
     * @return last modified date of the source for the file.
     */
    abstract fun getLastModified(context: Context): Long

    /**
     * Opens the file stream for this file. If a content length and/or a content name can be determined, they should be
     * included in order to optimize the opperation
     */
    @Throws(FileNotFoundException::class)
    abstract fun openStream(context: Context): ContentSource

    /**
     * List files for this file
     */
    abstract fun listFiles3(context: Context, filter: KFile.Filter2): Array<KFile>

    protected fun listAssets(assets: AssetManager, filter: KFile.Filter2, result: ArrayList<KFile>) {
        // A non-empty archive means the listing comes from entries inside that zipped asset, with
        // kFile.path as the folder within it. Otherwise kFile.path is a plain asset folder.
        if (kFile.archive.isNotEmpty()) {
            // Handle a zipped file
            val zippedBuffer = assets.open(kFile.archive)
            listStream(zippedBuffer, filter, result)
        } else {
            // Path inside assets
            assets.list(kFile.path)?.forEach { item ->
                if (filter.accept(item)) result.add(KFile.Builder(kFile).appendPath(item).build())
            }
        }

    }

    /**
     * Only entries matching kFile.path pass to the filter, and each one is added to result as a
     * child of kFile.
     */
    protected fun listStream(inputStream: InputStream, filter: KFile.Filter2, result: ArrayList<KFile>) {
        ZipUtils.listMatchingEntries(inputStream, kFile.path).forEach { item ->
            if (filter.accept(item)) result.add(KFile.Builder(kFile).appendPath(item).build())
        }
    }

    companion object {

        /**
         * Creates a file operations
         */
        fun create(context: Context, kFile: KFile): StorageBackend {
            // SPACE
            KFile.parseSpaceId(kFile.authority)?.let {
                // Checked first, so a parsed space id wins over every other authority rule.
                return LocalFileBackend(kFile, it)
            }
            // SDCARD
            if (KFile.isSdcardAuthority(kFile.authority)) {
                // SD card files try the document backend first and fall back to the package
                // backend, in that order.
                return CompositeBackend(kFile, listOf(
                    DocumentBackend(kFile),
                    PackageBackend(kFile)
                ))
            }
            // ASSETS HANDLERS
            if (kFile.authority.startsWith(AppSettings.get(context).authority, true)) {
                // This is a case-insensitive prefix match against this app's own authority.
                return AppAssetsBackend(kFile)
            }
            // Default to package backend
            return PackageBackend(kFile)
        }
    }
}
