package org.lansaza.lib.content.source

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.AppLogger
import org.lansaza.lib.KContext
import org.lansaza.lib.caching.DiskCache
import org.lansaza.lib.extensions.getTypeName
import java.io.File
import java.io.IOException

/**
 * This class represents a file on the local file system. It will convert the URI to a [File] and
 * will read content from there. Files that cannot be read directly are opened through a persisted
 * document permission and copied to the disk cache.
 */
class FileSource private constructor(uri: String) : ContentSource<File>(uri) {

    private val file: File
    /**
     * Cache key in file.toURI() form; for example, "/sdcard/a.svg" gives "file:/sdcard/a.svg".
     */
    private val cacheKey :String
    /**
     * Fixed at construction, so a file that becomes readable later still takes the document path.
     */
    private val readable: Boolean

    private var documentFile : DocumentFile? = null

    init {
        // Strip the file scheme to get a plain path
        val path = if (uri.startsWith("file:")) StringUtils.replace(uri, "file:/", "/") else uri
        file = File(path)
        cacheKey = file.toURI().toString();
        readable = file.exists() && file.canRead()
    }

    override fun isCached(context: Context): Boolean {
        return true;
    }

    override fun isVolatile(): Boolean {
        // Volatile unless the file exists or a document file was found, and the document file
        // does not report that it is gone.
        return !((file.exists() || documentFile != null) && documentFile?.exists() != false);
    }

    /**
     * Readable files report true while the cached copy is older than the file. Before any document
     * lookup this is true; afterwards the cached copy is compared with the document's last modified time.
     */
    override fun exists(context: Context): Boolean {
        if (readable) {
            return (getCachedFile(context)?.lastModified() ?: 0) < file.lastModified()
        }
        if (documentFile == null) {
            return true;
        }
        return ((getCachedFile(context)?.lastModified() ?: 0L) < documentFile!!.lastModified())
    }

    override fun getOutputClass(): Class<File> = File::class.java

    /**
     * Returns a modification time, not a size: the file's when readable, otherwise the cached
     * copy's, and 0 when nothing is cached.
     */
    override fun getLastModified(context: Context): Long {
        if (readable) {
            return file.lastModified()
        }
        return getCachedFile(context)?.lastModified() ?: 0;
    }

    override fun isAvailable(context: Context): Boolean {
        return readable || documentFile == null || documentFile!!.canRead()
    }

    override fun isRemote(): Boolean {
        return !readable
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: SourceOptions): File {
        if (readable) {
            return file
        }

        // The lookup result is stored, but a null result is looked up again on the next fetch.
        val documentFile = this.documentFile ?: findDocumentFile(context, file)
            .also { this.documentFile = it}
            ?: throw IllegalArgumentException(IOException("Unable to read file ${file.absolutePath}").toString())


        val cache = DiskCache.getOrCreate(context)
        var cached = cache.getFile(cacheKey)

        // Only a strictly newer copy is reused; an equal timestamp copies the document again.
        if (cached != null && cached.lastModified() > documentFile.lastModified()) {
            // Same key, same version, use cached
            return cached;
        }

        cached = cache.putFromDocument(context, cacheKey, documentFile)
        return cached
            ?: throw IllegalArgumentException(IOException("Unable to read file ${documentFile.name}").toString())
    }

    private fun getCachedFile(context: Context) = DiskCache.getOrCreate(context).getFile(cacheKey)

    companion object FileSourceCompanion {
        // Returns the first persisted permission whose root, the path part after the first ':',
        // is non-blank and contained in the path after "sdcard/". A path without "sdcard/" is
        // matched whole.
        fun findDocumentFile(context: Context, file: File): DocumentFile? {
            context.contentResolver.persistedUriPermissions.forEach {
                val filePath = file.path.substringAfter("sdcard/")
                val rootPermission = it.uri.path?.substringAfter(":", "") ?: ""
                // Uri.encode below also encodes '/', so the relative path becomes a single segment
                // after primary%3A.
                if (rootPermission.isNotBlank() && filePath.contains(rootPermission)) {
                    // This is the Uri to our file
                    val path = "${it.uri}/document/primary%3A${Uri.encode(filePath)}";

                    AppLogger.info(FileSourceCompanion.getTypeName(), "Opening $file as $path")

                    return DocumentFile.fromSingleUri(
                        context,
                        Uri.parse(path)
                    );
                }
            }
            return null;
        }
    }

    class FileSourceFactory : ContentSourceFactory() {
        override fun matches(uri: String): Boolean {
            return uri.startsWith("/") || uri.startsWith("file:/")
        }

        override fun create(uri: String, context: KContext?): ContentSource<*> {
            return FileSource(uri)
        }
    }
}
