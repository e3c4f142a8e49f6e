package org.lansaza.lib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.LruCache
import androidx.annotation.WorkerThread
import org.lansaza.config.KSpaceId
import org.lansaza.feature.icons.icomoon.model.FontIconSet

import org.lansaza.lib.caching.FileCache
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.ResourceStorage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Utility class for preparing fonts, vectors and general file path
 */
class ResourceLoader private constructor(
    builder: Builder
) {
    private val context: Context = builder.context
    val spaceId: KSpaceId = builder.spaceId
    /**
     * A missing authority or archive is stored as an empty string, never null. A blank authority
     * means this loader has no root file.
     */
    val authority: String = builder.authority ?: ""
    val archivePath: String = builder.archivePath ?: ""
    /**
     * fileName and file are computed once on first read. fileName is the root's url, or null when
     * there is no root.
     */
    val fileName: String? by lazy {
        resolveFileName(this)
    }
    val file: KFile? by lazy {
        buildRoot(this)
    }
    val storage: ResourceStorage by lazy {
        resolveStorage(this)
    }

    data class Builder @JvmOverloads constructor(
        var context: Context,
        var spaceId: KSpaceId,
        var authority: String? = null,
        var archivePath: String? = null
    ) {

        fun withSpaceId(spaceId: KSpaceId): Builder {
            this.spaceId = spaceId
            return this
        }

        /**
         * Configures this [ResourceLoader] from a path.
         * Useful to parse a path containing archive
         * @param path Path eventually containing an authority and an archive
         */
        fun withFilePath(path: String?): Builder {
            // A null or invalid path, or one the builder can't build, leaves authority and archive
            // unchanged. The builder is mutated in place and returned for chaining.
            val filePath: String? = path.takeIf { path -> KFile.isValidPath(path) }
            if (filePath != null) {
                KFile.Builder(filePath).build()?.let {
                    this.authority = it.authority
                    this.archivePath = it.archive
                }
            }
            return this
        }

        /**
         * Configures this [ResourceLoader] for a specific file
         * @param file The path of the file string
         */
        fun withFile(file: KFile?): Builder {
            file?.let {
                this.authority = it.authority
                this.archivePath = it.archive
            }
            return this
        }

        /**
         * Configures this [ResourceLoader] for a specific authority
         * @param authority The target authority
         */
        fun withAuthority(authority: String?): Builder {
            this.authority = authority
            return this
        }

        /**
         * Returns a new [ResourceLoader] instance, ready to be used
         */
        fun build(): ResourceLoader {
            return ResourceLoader(this)
        }
    }

    /**
     * Returns a cached pointer to a [File] that
     * represents the [KFile]
     */
    @SuppressLint("MissingPermission")
    @Throws(FileNotFoundException::class)
    private fun resolveFile(file: KFile?): File {
        val pathToCheck = file ?: throw FileNotFoundException("File is null")
        // Resolution order: an existing file on disk is returned directly. Otherwise a relative
        // path is located in an archive, and the result is fetched through the file cache. Every
        // failure surfaces as FileNotFoundException.
        if (pathToCheck.isFileBacked(context)) {
            val directFile = pathToCheck.getFile(context)
            if (directFile?.exists() == true) {
                return directFile
            }
        }
        val checkedFile: KFile = if (pathToCheck.isRelative) {
            // Relative paths are resolved against this loader's root file, if any
            val root = this.file
            (if (root != null) {
                pathToCheck.findContainingArchive(context, spaceId, KFile.Builder(root).build())
            } else {
                pathToCheck.findContainingArchive(context, spaceId)
            }) ?: throw FileNotFoundException("Relative file not found: $pathToCheck")
        } else {
            pathToCheck
        }
        // A cache that can't be created is logged and treated like a cache miss.
        val cache = getCache()
        return cache?.getCachedFile(context, checkedFile, true) ?: throw FileNotFoundException("File not found: $checkedFile")
    }

    private fun getCache(): FileCache? {
        return try {
            FileCache.getInstance(context)
        } catch (e: IOException) {
            Logger.error(logTag(), "Unable to create cache", e)
            null
        }
    }

    /**
     * Returns an [InputStream] to read the [KFile]
     */
    @Throws(IOException::class)
    private fun openFileStream(file: KFile?): InputStream {
        return FileInputStream(resolveFile(file))
    }

    /**
     * Returns the text content of a file. Return EMPTY in case of
     * error reading the file or if the file doesn't exists
     */
    fun readText(path: String): String {
        // Lines are joined without separators, so "a\nb" reads as "ab". Any read failure,
        // including a missing file, returns whatever was read so far.
        val file = buildFile(path)
        val sb = StringBuilder()
        try {
            BufferedReader(InputStreamReader(openFileStream(file))).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                reader.close()
            }
        } catch (e: IOException) {
            Logger.warning(logTag(), "Reading: $file", e)
        }
        return sb.toString()
    }

    /**
     * Loads a [Typeface] from a [KFile] path, previously stores in a cache for
     * a faster retrieval.
     *
     * Return the default font if that file doesn't exists or it cannot be loaded
     */
    fun loadTypeface(file: KFile?): Typeface {
        if (file != null && file.isFont) {
            val cacheKey = file.uniqueKey
            // A key that failed once returns the default font without retrying, until clearCache()
            // empties the shared set.
            if (synchronized(failedKeys) { failedKeys.contains(cacheKey) }) {
                return Typeface.DEFAULT
            }
            synchronized(typefaceCache) {
                var typeFace: Typeface? = typefaceCache[cacheKey]
                // A cached default typeface counts as a miss and is reloaded.
                if (typeFace == null || typeFace == Typeface.DEFAULT) {
                    try {
                        val fontFile = resolveFile(file)
                        typeFace = Typeface.createFromFile(fontFile)
                        // A file that yields only the default typeface is treated as a failure, so
                        // it gets recorded in failedKeys.
                        if (typeFace == null || Typeface.DEFAULT == typeFace) {
                            throw FileNotFoundException("Font not supported, default returned")
                        }
                        Logger.debug(logTag(), "Loaded font $file [key:$cacheKey] from $fontFile")
                        typefaceCache[cacheKey] = typeFace
                    } catch (e: Exception) {
                        Logger.warning(logTag(), "Creating font '$file" + e.message)
                        synchronized(failedKeys) { failedKeys.add(cacheKey) }
                        return Typeface.DEFAULT
                    }
                }
                return typeFace ?: Typeface.DEFAULT
            }
        }
        return Typeface.DEFAULT
    }

    /**
     * Loads a [FontIconSet] from a [KFile] path, previously stores in a cache for
     * a faster retrieval.
     *
     * Return and empty icon set if that file doesn't exists or it cannot be loaded
     */
    fun loadIconSet(file: KFile?): FontIconSet {
        return if (file?.isFont != true) {
            FontIconSet.empty()
        } else {
            // The index sits next to the font with its extension swapped for .json. typeName is
            // the index base name without its extension, so "icons.json" gives "icons".
            val indexFile = parseFile(file.url) ?: return FontIconSet.empty()
            val typeName = indexFile.baseName.replace("\\.[^.]*$".toRegex(), "")
            // Icon sets are keyed by url while typefaces use uniqueKey, but both share failedKeys.
            val cacheKey: String = file.url
            if (synchronized(failedKeys) { failedKeys.contains(cacheKey) }) {
                return FontIconSet.empty()
            }
            synchronized(iconSetCache) {
                val indexPath: File
                var iconSet: FontIconSet? = iconSetCache[cacheKey]
                // A cached set without a usable typeface is rebuilt.
                if (iconSet?.typeface == null || iconSet.typeface == Typeface.DEFAULT) {
                    try {
                        val svgPath = resolveFile(file)
                        indexPath = resolveFile(indexFile)
                        iconSet = FontIconSet.create(typeName, indexPath, svgPath)
                        iconSetCache[cacheKey] = iconSet
                    } catch (e: Exception) {
                        Logger.warning(
                            logTag(),
                            "Creating vector set '" + file.path + "' :" + e.message
                        )
                        synchronized(failedKeys) { failedKeys.add(cacheKey) }
                        return FontIconSet.empty()
                    }
                }
                iconSet ?: FontIconSet.empty()
            }
        }
    }

    /**
     * Returns the cached pointer to the flat [File] that represents the given [KFile]
     */
    @WorkerThread
    fun getCachedFile(file: KFile): File? {
        return try {
            resolveFile(file)
        } catch (e: IOException) {
            Logger.warning(logTag(), e.message ?: "Unable to get cached file", e)
            null
        }
    }

    /**
     * Returns an `InputStream` instance for reading a file
     */
    @Throws(IOException::class)
    fun openStream(path: String? = null): InputStream {
        return openFileStream(buildFile(path))
    }

    /**
     * Shortcut to build a new [KFile] that is compatible
     * with this loader
     * @param path the path
     * @return A new object, not null
     */
    fun buildFile(path: String?): KFile {
        // Paths are built under this loader's authority and archive, which are empty when none was
        // configured.
        return KFile.Builder()
            .setAuthority(authority)
            .setArchive(archivePath)
            .appendPath(path)
            .build()
    }

    companion object {
        /**
         * These caches are shared by every loader. Typefaces keep up to 100 entries and icon sets
         * 10, with the least recently used going first.
         */
        private val typefaceCache: LruCache<String, Typeface> = LruCache(100)
        private val iconSetCache: LruCache<String, FontIconSet> = LruCache(10)
        private val failedKeys: HashSet<String> = HashSet()

        private fun buildRoot(loader: ResourceLoader): KFile? {
            return if (loader.authority.isNotBlank()) {
                KFile.Builder()
                    .setAuthority(loader.authority)
                    .setArchive(loader.archivePath)
                    .build()
            } else {
                null
            }
        }

        private fun resolveStorage(loader: ResourceLoader): ResourceStorage {
            return ResourceStorage.forSpace(loader.spaceId)
        }

        private fun resolveFileName(loader: ResourceLoader): String? {
            val fileName = loader.file?.url
            return fileName
        }

        @JvmStatic
        fun parseFile(text: String?): KFile? {
            return if (text != null) {
                // Only the last extension is replaced: "fonts/icons.ttf" becomes
                // "fonts/icons.json". Text without a dot is left unchanged.
                KFile.Builder(text.replace("\\.[^.]*$".toRegex(), ".json")).build()
            } else {
                null
            }
        }

        /**
         * Clears the keys of the files that failed to load
         */
        @JvmStatic
        fun clearCache() {
            // Only failed keys are cleared; loaded typefaces and icon sets stay cached.
            logTag()
            synchronized(failedKeys) { failedKeys.clear() }
        }
    }

}
