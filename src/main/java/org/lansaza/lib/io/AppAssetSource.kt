package org.lansaza.lib.io

import android.content.Context
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ZipUtils

/**
 * Allows the load from the app assets
 */
class AppAssetSource(kFile: KFile) : KFileSource(kFile) {

    /**
     * Assets ship with this app, so its own update time is used; 0 if unavailable.
     */
    override fun getLastModified(context: Context): Long {
        val packageName = context.packageName
        try {
            return context.packageManager.getPackageInfo(packageName, 0).lastUpdateTime
        } catch (e: Exception) {
            Logger.warning(
                logTag(),
                "Unable to get package last modification for $packageName"
            )
        }
        return 0L
    }

    override fun list(context: Context, filter: KFile.FileFilter2): Array<KFile> {
        val result = ArrayList<KFile>()
        val assets = context.assets

        listAssets(assets, filter, result)

        return result.toTypedArray()
    }

    override fun load(context: Context): KFileData {
        val assets = context.assets
        // No archive opens path as a plain asset, an archive without path opens the archive,
        // and both together seek to the entry inside.
        val inputStream = when {
            // No archive, open the plain asset
            kFile.archive.isEmpty() -> assets.open(kFile.path)
            // Ask for an archive
            kFile.path.isEmpty() -> assets.open(kFile.archive)
            // Ask for an asset within an archive
            else -> ZipUtils.seekToEntry(assets.open(kFile.archive), kFile.path)
        }
        // Version is this app's version code, since the assets change only with the app.
        return KFileData.KFileDataBuilder(kFile, inputStream)
            .withVersion(PackageUtils.getVersionCodeFor(context, context.packageName))
            .packageName(context.packageName)
            .build()
    }
}
