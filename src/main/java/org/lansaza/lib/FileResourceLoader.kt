/*
 * Resolves KFile references against one authority and archive to local files, then reads text,
 * typefaces and font icon sets from them. A Builder supplies the context, space, authority and
 * archive, and buildFile turns a path into a KFile carrying that authority and archive. Every read
 * goes through resolveFile, which tries a direct file, then the containing archive for relative
 * files, and then the KFileCache. Typefaces and icon sets sit in LRU caches shared by all loaders,
 * and keys that failed once go into a shared failedKeys set so they are skipped until clearCache
 * empties it.
 */
package org.lansaza.lib

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.LruCache
import androidx.annotation.WorkerThread
import org.lansaza.config.PresetSpace
import org.lansaza.feature.icons.icomoon.model.FontIconSet
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.storage.SpaceStorage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class FileResourceLoader private constructor(builder: Builder) {
    val spaceId: PresetSpace = builder.spaceId
    private val context: Context = builder.context
    val authority: String = builder.authority ?: ""
    val archivePath: String = builder.archivePath ?: ""

    /**
     * defaultPath is derived from defaultFile, so reading it first also forces defaultFileLazy;
     * all three values are computed once per loader on first access.
     */
    private val defaultPathLazy = lazy { buildDefaultPath(this) }
    private val defaultFileLazy = lazy { buildDefaultFile(this) }
    private val storageLazy = lazy { buildStorage(this) }

    val defaultFile: KFile? by defaultFileLazy
    val defaultPath: String? by defaultPathLazy
    val storage by storageLazy

    /**
     * Each built KFile inherits this loader's authority and archive, so one loader only addresses
     * files in one location.
     */
    fun buildFile(path: String?): KFile =
        KFile.Builder()
            .setAuthority(authority)
            .setArchive(archivePath)
            .appendPath(path)
            .build()

    /**
     * Lines are appended without separators, so "a\nb" comes back as "ab". An IOException is
     * logged and whatever was read so far is returned, which is an empty string when the file
     * cannot be resolved.
     */
    fun readText(path: String): String {
        val file: KFile = buildFile(path)
        val result = StringBuilder()

        try {
            val stream = openResolvedStream(file)
            val reader = BufferedReader(InputStreamReader(stream))

            reader.use {
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    result.append(line)
                }

                reader.close()
            }
        } catch (e: IOException) {
            AppLogger.errorWithException(getTypeName(), "Reading: $file", e)
        }

        return result.toString()
    }

    /**
     * Wraps resolveFile so callers get null instead of an IOException when the file cannot be
     * located.
     */
    @WorkerThread
    fun getCachedFile(file: KFile): File? =
        try {
            resolveFile(file)
        } catch (e: IOException) {
            AppLogger.errorWithException(
                getTypeName(),
                e.message ?: "Unable to get cached file",
                e,
            )

            null
        }

    /**
     * A null or non-font file gives Typeface.DEFAULT straight away, and so does a key already in
     * failedKeys. Otherwise a cached typeface is reused unless it is missing or DEFAULT. A newly
     * created one is cached, while any failure returns DEFAULT and records the key so later calls
     * skip it.
     */
    fun loadTypeface(file: KFile?): Typeface {
        var typeface: Typeface? = Typeface.DEFAULT
        if (file?.isFont != true) {
            return typeface!!
        }

        // Font id
        val fontID = file.uniqueKey

        // Check if previously cached if failed, do not try again
        if (synchronized(failedKeys) { failedKeys.contains(fontID) }) {
            return typeface!!
        }
        // The lookup, creation and put all run under the cache lock, so two threads asking for the
        // same key cannot both build it; failedKeys is only ever locked inside a cache lock, never
        // the other way round.
        synchronized(typefaceCache) {
            // Pick existing or create new
            typeface = typefaceCache.get(fontID)
            if (typeface == null || typeface == Typeface.DEFAULT) {
                try {
                    val fontFile: File = resolveFile(file)
                    typeface = Typeface.createFromFile(fontFile)
                    if (typeface == null) {
                        throw FileNotFoundException("Font not supported, default returned")
                    }
                    // createFromFile returning DEFAULT counts as failure, so a default face is
                    // never stored under a font's key.
                    if (typeface == Typeface.DEFAULT) {
                        throw FileNotFoundException("Font not supported, default returned")
                    }
                    AppLogger.info(
                        getTypeName(),
                        "Loaded font $file [key:$fontID] from $fontFile",
                    )
                    typefaceCache.put(fontID, typeface)
                } catch (e: Exception) {
                    typeface = Typeface.DEFAULT
                    AppLogger.error(
                        getTypeName(),
                        "Creating font '" +
                            file +
                            e.message,
                    )
                    synchronized(failedKeys) { failedKeys.add(fontID) }
                }
            }
        }
        return typeface!!
    }

    /**
     * Needs two files, the font itself and a descriptor named like it with a .json extension. The
     * cache and failure key is the font's url rather than its uniqueKey. A cached set is rebuilt
     * when its typeface is missing or DEFAULT, and any failure gives an empty set and records the
     * key.
     */
    fun loadIconSet(file: KFile?): FontIconSet {
        if (file?.isFont != true) {
            return FontIconSet.empty()
        }

        // fromName swaps the last extension, so "icons/set.ttf" becomes "icons/set.json"; a name
        // with no dot stays unchanged.
        val setFile =
            FileResourceLoader.fromName(file.url) ?: return FontIconSet.empty()

        val setName = setFile.baseName
        // Icon set id
        val setId = file.url
        // Check if previously cached, if failed, do not try again
        if (synchronized(failedKeys) { failedKeys.contains(setId) }) {
            return FontIconSet.empty()
        }
        var iconset: FontIconSet? = null
        var fontFile: File? = null
        synchronized(iconSetCache) {
            // Pick existing or create new
            iconset = iconSetCache.get(setId)
            if (iconset?.typeface == null || iconset?.typeface == Typeface.DEFAULT) {
                try {
                    fontFile = resolveFile(file)
                    val setFontFile: File = resolveFile(setFile)
                    iconset =
                        FontIconSet.fromFiles(
                            setName,
                            setFontFile,
                            fontFile,
                        )
                    iconSetCache.put(setId, iconset)
                } catch (e: Exception) {
                    AppLogger.error(
                        getTypeName(),
                        "Creating vector set '" +
                            file.path +
                            "' :" +
                            e.message,
                    )
                    synchronized(failedKeys) { failedKeys.add(setId) }
                    iconset = FontIconSet.empty()
                }
            }
        }
        // iconset is only null here if the cache held no entry and the build path left it unset.
        return iconset ?: FontIconSet.empty()
    }

    /**
     * The caller owns the returned stream and must close it; an unresolvable path throws rather
     * than returning null.
     */
    @Throws(IOException::class)
    fun openStream(path: String? = null): InputStream = openResolvedStream(buildFile(path))

    @Throws(IOException::class)
    private fun openResolvedStream(file: KFile?): InputStream = FileInputStream(resolveFile(file))

    @Throws(FileNotFoundException::class)
    @SuppressLint("MissingPermission")
    private fun resolveFile(file: KFile?): File {
        if (file == null) {
            throw FileNotFoundException("File is null")
        }
        // For relative files the cache is queried with the containing-archive KFile, not the file
        // passed in.
        var resolvedFile = file
        // First check for absolute path if accessible
        if (resolvedFile.isFileBacked(context)) {
            val retFile: File? = resolvedFile.getFile(context)
            if (retFile?.exists() == true) {
                return retFile
            }
        }
        // Is relative?
        if (resolvedFile.isRelative) {
            val defFile = defaultFile
            resolvedFile =
                if (defFile == null) {
                    file.findContainingArchive(context, spaceId)
                } else {
                    file.findContainingArchive(
                        context,
                        spaceId,
                        KFile.Builder(defFile).build(),
                    )
                }
            if (resolvedFile == null) {
                throw FileNotFoundException("Relative file not found: $file")
            }
        }
        val cache = cacheManager
        if (cache != null) {
            val cachedFile: File? = cache.getCachedFile(context, resolvedFile, true)
            if (cachedFile != null) {
                return cachedFile
            }
        }
        // File not found, ouch
        throw FileNotFoundException("File not found: $resolvedFile")
    }

    /**
     * Evaluated on every access, so each resolveFile calls KFileCache.getInstance again. An
     * IOException there gives null, which makes resolveFile end in FileNotFoundException.
     */
    private val cacheManager: KFileCache?
        get() =
            try {
                KFileCache.getInstance(context)
            } catch (e: IOException) {
                AppLogger.warnWithException(
                    getTypeName(),
                    "Unable to create cache",
                    e,
                )
                null
            }

    @Suppress("ktlint:standard:discouraged-comment-location")
    data class Builder @JvmOverloads constructor(var context: Context, var spaceId: PresetSpace, // Defaults
        var authority: String? = null, var archivePath: String? = null) {
        /**
         * The fields change only when the path is a KFile URL that builds; any other input leaves
         * the builder as it was.
         */
        fun withPath(path: String?): Builder {
            val validPath = if (KFile.isKfileUrl(path)) path else null
            if (validPath != null) {
                KFile.Builder(validPath).build()?.let {
                    authority = it.authority
                    archivePath = it.archive
                }
            }
            return this
        }

        fun withFile(file: KFile?): Builder {
            file?.let {
                authority = it.authority
                archivePath = it.archive
            }
            return this
        }

        fun withAuthority(authority: String?): Builder {
            this.authority = authority
            return this
        }

        fun withSpaceId(spaceId: PresetSpace): Builder {
            this.spaceId = spaceId
            return this
        }

        fun build(): FileResourceLoader = FileResourceLoader(this)
    }

    companion object {
        /**
         * LruCache sizes count entries here, so up to 100 typefaces and 10 icon sets are kept per
         * process, shared by every loader.
         */
        private val typefaceCache: LruCache<String, Typeface> = LruCache<String, Typeface>(100)
        private val iconSetCache: LruCache<String, FontIconSet> = LruCache<String, FontIconSet>(10)

        /**
         * Holds typeface keys and icon set urls in one set and is guarded by locking on itself.
         */
        private val failedKeys: HashSet<String> = HashSet<String>()

        private fun buildDefaultFile(loader: FileResourceLoader): KFile? {
            // A blank authority yields no default file, so relative files are then searched
            // without one.
            if (loader.authority.isNotBlank()) {
                return KFile.Builder()
                    .setAuthority(loader.authority)
                    .setArchive(loader.archivePath)
                    .build()
            }
            return null
        }

        private fun buildDefaultPath(loader: FileResourceLoader): String? =
            loader.defaultFile?.let { it.url }

        private fun buildStorage(loader: FileResourceLoader): SpaceStorage = SpaceStorage.forSpace(loader.spaceId)

        // Public helper methods

        @JvmStatic
        fun fromName(name: String?): KFile? = name?.let { KFile.Builder(it.replace("\\.[^.]*$".toRegex(), ".json")).build() }

        /**
         * Only the failure record is cleared; cached typefaces and icon sets stay, and previously
         * failed keys are attempted again on their next load.
         */
        @JvmStatic
        fun clearCache() {
            synchronized(failedKeys) { failedKeys.clear() }
        }
    }
}
