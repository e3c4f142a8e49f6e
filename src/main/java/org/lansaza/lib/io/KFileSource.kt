package org.lansaza.lib.io

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.InputStream
import org.lansaza.config.AppSettings
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.utils.ZipUtils

/**
 * Encloses the basic methods to access a KFile data
 */
abstract class KFileSource(protected val kFile: KFile) {

    private var loaded: Boolean = false

    companion object {

        /**
         * Gets a new KFileSource that matches the provided [kFile]
         */
        fun create(context: Context, kFile: KFile): KFileSource {
            // Checked in order: space id, SD card authority, this app's own authority; any other
            // authority is treated as another package.
            if (KFile.parseSpaceId(kFile.authority) != null) {
                return SpaceSource(kFile, KFile.parseSpaceId(kFile.authority)!!)
            } else if (KFile.isSdcardAuthority(kFile.authority)) {
                // SD card files are tried on storage first, then through the package, so a file
                // missing on storage can still be served by a provider.
                return FallbackSource(
                    kFile,
                    listOf(
                        SdCardSource(kFile),
                        PackageSource(kFile)
                    )
                )
            } else if (kFile.authority.equals(
                    AppSettings.get(context).authority,
                    ignoreCase = true
                )
            ) {
                // The authority match ignores case.
                return AppAssetSource(kFile)
            }

            return PackageSource(kFile)
        }
    }

    /**
     * Checks if KFile data source exists
     */
    open fun exists(context: Context): Boolean {
        val cache = KFileCache.getInstance(context)
        // A cached copy counts as existing without touching the source.
        if (cache.getCachedFile(context, kFile, false) != null) {
            return true
        }
        return try {
            // Existence is probed by opening and closing a stream; any load failure means false.
            load(context).stream.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Checks if KFile data has been loaded into memory
     */
    open fun isLoaded() = loaded

    /**
     * Gets the KFile into the filesystem, if possible
     */
    open fun getFile(context: Context): File? {
        // Default is no filesystem file; callers then have to go through load.
        return null
    }

    /**
     * Gets the last modification date of the source
     */
    abstract fun getLastModified(context: Context): Long

    /**
     * Helper for listing KFiles from an assets source
     */
    protected fun listAssets(
        assets: AssetManager,
        filter: KFile.FileFilter2,
        result: ArrayList<KFile>
    ) {
        // With an archive set, entries are listed from inside the zip under path; otherwise the
        // asset folder at path is listed directly.
        if (kFile.archive.isNotEmpty()) {
            listStream(assets.open(kFile.archive), filter, result)
        } else {
            kFile.path.let {
                val list = assets.list(it)
                // assets.list may return null, in which case nothing is added.
                list?.forEach { name ->
                    if (filter.accept(name)) {
                        result.add(KFile.Builder(kFile).appendPath(name).build())
                    }
                }
            }
        }
    }

    /**
     * Helper for listing KFiles from stream data based on [kFile] zipPath
     */
    protected fun listStream(
        inputStream: InputStream,
        filter: KFile.FileFilter2,
        result: ArrayList<KFile>
    ) {
        // Each accepted name is appended to kFile's path to build the child KFile.
        ZipUtils.findEntryNames(inputStream, if (kFile.path.isEmpty()) "*" else kFile.path + "/*").forEach { name ->
            if (filter.accept(name)) {
                result.add(KFile.Builder(kFile).appendPath(name).build())
            }
        }
    }

    /**
     * Gets a list of files of this [kFile] based on a [KFile.FileFilter2], asserting them
     * against the provided [context]
     */
    abstract fun list(context: Context, filter: KFile.FileFilter2): Array<KFile>

    /**
     * Loads a new [InputStream] based on the provided [kFile] and [context]
     */
    abstract fun load(context: Context): KFileData

}
