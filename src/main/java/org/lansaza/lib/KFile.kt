package org.lansaza.lib

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import org.lansaza.config.AppSettings
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.hasPermission
import org.lansaza.lib.io.KFileSource
import org.lansaza.lib.utils.NumberUtils
import org.lansaza.lib.utils.StringUtils
import org.lansaza.storage.StorageUris
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern

/**
 * A KFile is to Kustom what an Uri is to Android, this allows to use a single interface to support
 * all the different access methods on filesystem we support and manage within kustom
 *
 * Internal representation will be:
 * kfile://[authority]/[archive]/[path]
 *
 * So an example to a "files" directory file on the internal storage would be
 * kfile://org.lansaza.provider/files/path_to_file.ext
 *
 * In order to have quick access to proper values, set into memory:
 * - the authority of the provider (org.lansaza.provider, org.lansaza.sdcard.001, etc)
 * - the archive containing the file, if any
 * - the relative path of the file
 *
 */
class KFile private constructor(builder: Builder) : Comparable<KFile> {
    /**
     * Authority defaults to the provider authority, so a Builder without setAuthority produces a
     * relative KFile.
     */
    class Builder {
        var authority: String? = PROVIDER_AUTHORITY
            private set
        var archive: String? = null
            private set
        var path: String? = null
            private set

        constructor()
        constructor(file: KFile) {
            authority = file.authority
            archive = file.archive
            path = file.path
        }

        constructor(uri: String) : this(Uri.parse(uri))
        /**
         * A missing authority becomes "". The archive is reset to "" before splitArchivePath runs,
         * so only an archive-like section in the Uri path can set it.
         */
        constructor(uri: Uri) {
            authority = uri.authority ?: ""
            // Cuts any "file:...android_asset" prefix before normalizing, so asset Uris keep only
            // the part after that marker.
            path = uri.path?.let {
                if (it.contains("android_asset")) {
                    "file:.*android_asset".toRegex().replace(it, "")
                } else {
                    it
                }
                }.normalizePath()
            archive = ""
            splitArchivePath()
        }

        /* Moves the leading sections up to the first archive name from path into archive */
        private fun splitArchivePath() {
            path?.takeIf { !it.isBlank() }?.let {
                val sections = path?.split('/') ?: emptyList()
                // indexOfFirst gives -1 when no section matches, and inc turns that into 0, so the
                // archive is left as is and the path is rejoined unchanged. Example:
                // "a/b.komp.zip/c/d.png" matches at index 1, split is 2, archive becomes
                // "a/b.komp.zip" and path becomes "c/d.png".
                val split = sections.indexOfFirst {
                    ARCHIVE_PATTERN.matcher( it).matches()
                }.inc()
                if (split > 0) {
                    archive = sections.take(split).joinToString(separator = "/")
                }
                // When the archive-like section is the last one, split equals the size and the
                // path becomes empty.
                path = if (split < sections.size) {
                    sections.takeLast(sections.size - split).joinToString(separator = "/")
                } else {
                    ""
                }
            }
        }

        /**
         * Null or empty input leaves the builder untouched. The joined path is re-split only when
         * relativePath itself matches ARCHIVE_PATTERN. Example: on an empty path, "x.komp" makes
         * archive "x.komp" and path "".
         */
        fun appendPath(relativePath: String?): Builder {
            if (relativePath.isNullOrEmpty()) {
                return this
            }
            path = if (path.isNullOrBlank()) {
                relativePath.normalizePath()
            } else {
                "${path!!}/$relativePath".normalizePath()
            }
            if (ARCHIVE_PATTERN.matcher(relativePath).matches()) {
                splitArchivePath()
            }
            return this
        }

        fun build(): KFile {
            return KFile(this)
        }

        /**
         * Null or empty input is ignored, so this cannot clear an archive that is already set.
         */
        fun setArchive(archive: String?): Builder {
            if (!archive.isNullOrEmpty()) {
                this.archive = archive.normalizePath()
            }
            return this
        }

        /**
         * Copies only authority and archive; the builder keeps its own path.
         */
        fun copyFrom(file: KFile): Builder {
            this.authority = file.authority
            this.archive = file.archive
            return this
        }

        /**
         * Null or empty input keeps the current authority, which is the provider default unless it
         * was changed.
         */
        fun setAuthority(authority: String?): Builder {
            if (!authority.isNullOrEmpty()) {
                this.authority = authority
            }
            return this
        }

        fun setSpace(spaceId: PresetSpace): Builder {
            // Gives "org.lansaza.space.<folderName>". parseSpaceId strips this same prefix.
            authority = String.format("%s.%s", KFile.SPACE_AUTHORITY, spaceId.folderName)
            return this
        }
    }

    /**
     * Used by listFiles. ACCEPT_NON_PATTERN rejects null and any name matching ARCHIVE_PATTERN, so
     * archive-like entries drop out of listings.
     */
    interface FileFilter2 {
        fun accept(path: String?): Boolean

        companion object {
            @JvmField
            val ACCEPT_ALL: FileFilter2 = object : FileFilter2 {
                override fun accept(path: String?): Boolean {
                    return true
                }
            }

            @JvmField
            val ACCEPT_NON_PATTERN: FileFilter2 = object : FileFilter2 {
                override fun accept(path: String?): Boolean {
                    return if (path == null) false else !ARCHIVE_PATTERN.matcher(path).matches()
                }
            }
        }
    }

    /**
     * Null builder fields become "", so every string property of a KFile is non-null.
     */
    val authority: String = builder.authority ?: ""

    val archive: String = builder.archive ?: ""

    val path: String = builder.path ?: ""

    /**
     * Needs both parts, so a KFile that names only an archive is not counted as inside one.
     */
    val isInArchive: Boolean by lazy {
        archive.isNotEmpty() && path.isNotEmpty()
    }

    /**
     * Compares the authority to the provider authority without regard to case.
     */
    val isRelative: Boolean by lazy {
        PROVIDER_AUTHORITY.equals(authority, ignoreCase = true)
    }

    @Deprecated(
        message = "This should be moved to billing config",
        level = DeprecationLevel.WARNING
    )
    /**
     * Returns false for relative files, for paths under "autosave/" on sdcard or space
     * authorities, and for the app's own "<package>.provider" authority; every other file returns
     * true.
     */
    fun isBillable(context: Context): Boolean {
        if (isRelative) {
            return false
        } else if (isSdcardAuthority(authority) && path.startsWith("autosave/")) {
            return false
        } else if (isSpaceAuthority(authority) && path.startsWith("autosave/")) {
            return false
        } else if (authority == "${context.packageName}.provider") {
            return false
        }
        return true
    }

    val variant: PresetVariant? by lazy {
        PresetVariant.fromName(archive)
    }

    val isFont: Boolean by lazy {
        path.isNotEmpty() && (path.endsWith(".ttf", true) || path.endsWith(".otf", true))
    }

    /**
     * Takes the last segment of pathOrArchive and cuts it at its last dot. For example, "c/d.png"
     * gives "d", and an archive-only "a/b.komp.zip" gives "b.komp".
     */
    val baseName: String by lazy {
        with(pathOrArchive) {
            if (isNotBlank()) {
                var baseName = pathOrArchive.split("/".toRegex()).last()
                if (baseName.contains(".")) {
                    baseName = baseName.substring(0, baseName.lastIndexOf("."));
                }
                baseName
            } else {
                ""
            }
        }
    }

    val pathOrArchive: String by lazy {
        if (path.isNotEmpty()) path else if (archive.isNotEmpty()) archive else ""
    }

    /* Path only changes through the builder, so the unique identifier can be cached */
    val uniqueKey: String by lazy {
        // The authority hash is read as unsigned and zero-padded to ten digits, then followed by
        // the Uri path, which holds both archive and path, after unsafe characters are stripped.
        return@lazy String.format(
            "%010d%s",
            NumberUtils.toUnsignedLong(authority.hashCode()),
            StringUtils.stripUnsafeChars(uri.path)
        )
    }

    /**
     * Builds a fresh KFileSource to check; getFile then builds a second one to fetch the File.
     */
    fun isFileBacked(context: Context): Boolean {
        return KFileSource.create(context, this).isLoaded()
    }

    fun getFile(context: Context): File? {
        return if (isFileBacked(context)) {
            KFileSource.create(context, this).getFile(context)
        } else {
            null
        }
    }

    /**
     * Relative files report 0 without consulting any source.
     */
    fun getLastModified(context: Context): Long {
        return if (isRelative) {
            0
        } else {
            KFileSource.create(context, this).getLastModified(context)
        }
    }

    /**
     * Returns false when there is no backing File, the file is missing or deletion fails.
     * Exceptions are logged rather than thrown.
     */
    fun delete(context: Context): Boolean {
        val file = getFile(context)
        try {
            if (file != null && file.exists() && file.delete()) {
                return true
            }
        } catch (e: Exception) {
            Logger.error(TAG, "Unable to delete file", e)
        }
        return false
    }

    /**
     * Relative files always report false; they have to be resolved first.
     */
    fun exists(context: Context): Boolean {
        return if (isRelative) {
            false
        } else {
            KFileSource.create(context, this).exists(context)
        }
    }

    @Throws(IOException::class)
    fun openStream(context: Context): KFileData {
        if (isRelative) {
            throw IOException("Relative KFiles do not support stream")
        }
        return KFileSource.create(context, this).load(context)
    }

    /**
     * A null filter means accept all. Any IOException, including the one raised for relative
     * files, is logged and yields an empty array.
     */
    fun listFiles(context: Context, fileFilter: FileFilter2?): Array<KFile> {
        val filter = fileFilter ?: FileFilter2.ACCEPT_ALL
        val list = mutableListOf<KFile>()
        try {
            if (isRelative) {
                throw IOException("Relative KFiles do not support list")
            }
            list.addAll(KFileSource.create(context, this).list(context, filter))
        } catch (e: IOException) {
            Logger.warning(TAG, "Unable to list files: $this")
        }
        list.size
        return list.toTypedArray()
    }


    /**
     * For relative files, try to find the path in a list of known locations and cache the result.
     * Returns this if not relative and null if nothing was found.
     */
    fun findContainingArchive(
        context: Context,
        defSpaceId: PresetSpace?,
        vararg searchArchives: KFile
    ): KFile? {
        // Only relative files need resolving; any other file is its own answer.
        if (!isRelative) {
            return this
        }
        // Arrays.equals compares the stored array with the given varargs element by element
        // through KFile.equals, that is, by url.
        if (resolvedArchive != null && Arrays.equals(
                this.searchArchives,
                searchArchives
            )
        ) {
            return resolvedArchive
        }
        // Search order: the caller's archives first, then sdcard 000 if READ_EXTERNAL_STORAGE is
        // granted, then the default space, then the app settings authority.
        val searchList = searchArchives.toMutableList()
        if (context.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            searchList.add(Builder().setAuthority(getSdcardAuthority(0)).build())
        }
        defSpaceId?.let {
            searchList.add(Builder().setSpace(defSpaceId).build())
        }
        searchList.add(
            Builder().setAuthority(AppSettings.get(context).authority)
                .build()
        )
        for (baseFile in searchList) {
            try {
                // pathOrArchive is appended, so a relative KFile that names only an archive is looked up
                // by that archive.
                Builder(baseFile).appendPath(pathOrArchive).build().let {
                    // The first existing candidate wins, and both the result and the full search
                    // list are cached on this instance.
                    if (it.exists(context)) {
                        resolvedArchive = it
                        this.searchArchives = searchList.toTypedArray()
                        return it
                    }
                }
            } catch (e: IOException) {
                // No issue
            }
        }
        // A miss caches nothing, so the next call searches again.
        return null
    }

    /**
     * Keeps archive and path but switches to the provider authority, which makes the result
     * relative.
     */
    fun toProviderFile(): KFile {
        return Builder(this).setAuthority(PROVIDER_AUTHORITY).build()
    }

    /**
     * Orders by lowercased baseName only, so files in different places that share a base name
     * compare as 0.
     */
    override fun compareTo(other: KFile): Int {
        return this.baseName.lowercase(Locale.ROOT).compareTo(other.baseName.lowercase(Locale.ROOT))
    }

    /**
     * Converts this KFile into a URI
     */

    val uri: Uri by lazy { Uri.parse(url) }

    val url: String by lazy {
        val sb = StringBuilder()
        sb.append("$SCHEME://$authority/")
        sb.append(listOf(archive, path).filter {
            !it.isBlank()
        }.joinToString(separator = "/") {
            it.normalizePath()
        })
        return@lazy sb.toString()
    }

    /* Cache vars */
    private var resolvedArchive: KFile? = null
    /**
     * Both fields are written only by findContainingArchive after a successful lookup.
     */
    private var searchArchives: Array<out KFile>? = null

    /**
     * Equal urls imply equal authority and Uri path, hence equal uniqueKey, so equals and hashCode
     * agree.
     */
    override fun equals(other: Any?): Boolean {
        return other is KFile && this.url == other.url
    }

    override fun hashCode(): Int {
        return uniqueKey.hashCode()
    }

    override fun toString(): String {
        return "[$authority,archive:$archive,path:$pathOrArchive]"
    }

    companion object {
        /**
         * Matches a name that has a dot followed by 'k' and three more characters, with an
         * optional ".zip" and an optional "/..." tail; "b.komp.zip" is one example.
         */
        private val ARCHIVE_PATTERN = Pattern.compile(".*\\.(k...)(\\.zip)?(/.*)?")

        private const val SCHEME = "kfile"
        private const val PROVIDER_AUTHORITY = "org.lansaza.provider"
        private const val SDCARD_AUTHORITY = "org.lansaza.sdcard"
        private const val SPACE_AUTHORITY = "org.lansaza.space"
        private val TAG = Logger.logTag(KFile::class.java)

        @JvmStatic
        @SuppressLint("DefaultLocale")
        fun getSdcardAuthority(num: Int): String {
            // Example: 0 gives "org.lansaza.sdcard.000".
            return String.format("%s.%03d", KFile.SDCARD_AUTHORITY, num)
        }

        @JvmStatic
        fun parseSpaceId(name: String?): PresetSpace? {
            // The prefix test has no dot, but the removal expects "<prefix>.", so it is
            // PresetSpace.fromFolderName that decides whether the rest is valid.
            if (name != null && name.startsWith(KFile.SPACE_AUTHORITY)) {
                return PresetSpace.fromFolderName(name.removePrefix("${KFile.SPACE_AUTHORITY}."))
            }
            return null
        }

        @JvmStatic
        fun isSdcardAuthority(authority: String?): Boolean {
            return authority?.startsWith(SDCARD_AUTHORITY) ?: false
        }

        @JvmStatic
        fun isSpaceAuthority(authority: String?): Boolean {
            return authority?.startsWith(SPACE_AUTHORITY) ?: false
        }

        @JvmStatic
        fun isKfileUri(uri: Uri?): Boolean {
            return uri?.toString()?.let { isKfileUrl(it) } ?: false
        }

        @JvmStatic
        fun isKfileUrl(url: String?): Boolean {
            return !(url == null || url.isBlank() || !url.startsWith("$SCHEME://")) && url.length > 10
        }

        /* Drops leading, trailing and repeated slashes */
        private fun String?.normalizePath(): String {
            // Example: "//a//b/" drops both leading slashes, keeps one slash between 'a' and 'b',
            // and skips the final slash, giving "a/b".
            return when {
                isNullOrEmpty() -> ""
                else -> {
                    StringBuilder()
                    .let { res ->
                        var lastLetter = 0.toChar()
                        for (i in 0 until this.length) {
                            val currentLetter = this[i]
                            if ((res.isNotEmpty() || currentLetter != '/') &&
                                !(lastLetter == '/' && currentLetter == '/')) {
                                if (currentLetter != '/' || i < this.length - 1) {
                                    res.append(currentLetter)
                                }
                                lastLetter = currentLetter
                            }
                        }
                        res.toString()
                    }
                }
            }
        }

        @JvmStatic
        fun isSameFile(a: KFile?, b: KFile?): Boolean {
            // Null-safe comparison: two nulls are the same, one null is not, otherwise
            // KFile.equals decides.
            return if (a == null && b == null) {
                true
            } else if (a == null || b == null) {
                false
            } else {
                a == b
            }
        }

        /**
         * Create KFile from an assets://, archive://, ext:// or space:// uri string
         */
        @JvmStatic
        fun createFromUriString(
            context: Context,
            sourceUri: String?,
            spaceId: PresetSpace,
            sdCardAuthority: String?,
            archive: String?
        ): KFile? {
            // A null source becomes "". The scheme picks the target: "assets" uses the app
            // settings authority with the Uri path; "archive" uses the given sdcard authority and
            // archive with the "path" query parameter; "ext" uses sdcard 000 with the Uri path;
            // "space" uses the space authority with the "path" query parameter. Any other scheme
            // gives null.
            with(StorageUris.parseUri(sourceUri ?: "")) {
                return when (scheme) {
                    "assets" -> {
                        Builder()
                            .setAuthority(AppSettings.get(context).authority)
                            .appendPath(path)
                            .build()
                    }

                    "archive" -> {
                        Builder()
                            .setAuthority(sdCardAuthority)
                            .setArchive(archive)
                            .appendPath(getQueryParameter("path"))
                            .build()
                    }

                    "ext" -> {
                        Builder()
                            .setAuthority(getSdcardAuthority(0))
                            .appendPath(path)
                            .build()
                    }

                    "space" -> {
                        Builder()
                            .setSpace(spaceId)
                            .appendPath(getQueryParameter("path"))
                            .build()
                    }

                    else -> {
                        null
                    }
                }
            }
        }
    }
}
