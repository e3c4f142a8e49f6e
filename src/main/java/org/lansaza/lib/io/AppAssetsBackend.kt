/*
 * Serves files from the running app's own assets. Listing goes through the shared listAssets
 * helper. Opening picks one of three asset layouts from archive and path. The timestamp and stream
 * length come from the app's own package, not from the single asset.
 */
package org.lansaza.lib.io

import android.content.Context
import java.io.FileNotFoundException
import java.io.InputStream
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ZipUtils

internal class AppAssetsBackend(kFile: KFile) : StorageBackend(kFile) {

    /**
     * The app package's lastUpdateTime is the modification time for every asset. Any lookup
     * failure is logged and gives 0.
     */
    override fun getLastModified(context: Context): Long {
        val pkg = context.packageName
        try {
            return context.packageManager.getPackageInfo(pkg, 0).lastUpdateTime
        } catch (e: Exception) {
            AppLogger.warn(getTypeName(), "Unable to get package last modification for $pkg")
        }
        return 0L
    }

    @Throws(FileNotFoundException::class)
    override fun listFiles3(context: Context, filter: KFile.Filter2): Array<KFile> {
        val result = ArrayList<KFile>()

        listAssets(context.assets, filter, result)

        return result.toTypedArray()
    }

    @Throws(FileNotFoundException::class)
    override fun openStream(context: Context): ContentSource {

        // Load from app asset context
        val buffer: InputStream = if (kFile.archive.isNullOrEmpty()) {
            context.assets.open(kFile.path)
        } else if (kFile.path.isNullOrEmpty()) {
            context.assets.open(kFile.archive)
        } else {
            ZipUtils.findEntryStream(context.assets.open(kFile.archive), kFile.path)
        }
        return ContentSource.Builder(kFile, buffer)
            .setLength(PackageUtils.getPackageLength(context, context.packageName))
            .setName(context.packageName)
            .build()
    }
}
