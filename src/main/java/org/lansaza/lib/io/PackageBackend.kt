/*
 * Reads files from another installed package, whose name PackageUtils.resolvePackageName finds
 * from kFile.authority. Listing and opening first try that package's assets through a package
 * context. If that fails, they query a ContentProvider at the same authority. In debug builds, the
 * AssetSettings flag isDebugAlwaysContentProvider skips the asset attempt. The timestamp is the
 * package's lastUpdateTime.
 */
package org.lansaza.lib.io

import android.content.Context
import android.content.pm.PackageManager
import java.io.FileNotFoundException
import java.io.InputStream
import org.lansaza.api.Provider
import org.lansaza.config.AssetSettings
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentSource
import org.lansaza.lib.KFile
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.utils.AppDebugInfo
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ZipUtils

internal class PackageBackend(kFile: KFile) : StorageBackend(kFile) {

    override fun getLastModified(context: Context): Long {
        // An authority that resolves to no package gives 0 without logging.
        val pkg = PackageUtils.resolvePackageName(context, kFile.authority)
            ?: return 0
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
        val packageName = PackageUtils.resolvePackageName(context, kFile.authority)
        val skipAssets = BuildEnv.isDebugBuild() && AssetSettings[context].isDebugAlwaysContentProvider
        if (skipAssets) {
            AppLogger.info(getTypeName(), "Skipping assets for $kFile")
        }
        // Try to open the asset package, in case this is not really a package, it will throw an exception
        if (!packageName.isNullOrEmpty() && !skipAssets) {
            try {
                val pkgContext = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED)
                listAssets(pkgContext.assets, filter, result)
                // Returns as soon as the asset listing succeeds. The provider is queried only when
                // the package is missing or its assets fail.
                return result.toTypedArray()
            } catch (e: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                // Failures other than a missing package are logged and reported through
                // AppDebugInfo. Listing then falls through to the provider, the same as for a
                // package that is not installed.
                AppLogger.warnWithException(getTypeName(), "Unable to load assets from pkg: $packageName", e)
                AppDebugInfo.reportError(context, e)
            }
        }
        // If we failed to load a package, then try to load from other content provider
        val uri = Provider.buildListUri(kFile.authority, "list", kFile.archive, kFile.path)
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            // Reads the first column of each row as an entry name. The loop advances one row per
            // pass for cursor.count passes. A null cursor gives an empty result.
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val item = cursor.getString(0)
                if (filter.accept(item)) result.add(KFile.Builder(kFile).appendPath(item).build())
                cursor.moveToNext()
            }
            cursor.close()
        }
        return result.toTypedArray()
    }

    @Throws(FileNotFoundException::class)
    override fun openStream(context: Context): ContentSource {
        val packageName = PackageUtils.resolvePackageName(context, kFile.authority)
        val skipAssets = BuildEnv.isDebugBuild() && AssetSettings[context].isDebugAlwaysContentProvider
        if (skipAssets) {
            AppLogger.info(getTypeName(), "Skipping assets for $kFile")
        }
        // First attempt to load from asset package context
        if (!packageName.isNullOrEmpty() && !skipAssets) {
            try {
                val pkgContext = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED)
                // An empty path returns the archive asset whole. Otherwise the entry named by path
                // is taken from the archive stream.
                val buffer: InputStream = if (kFile.path.isEmpty()) {
                    pkgContext.assets.open(kFile.archive)
                } else {
                    ZipUtils.findEntryStream(pkgContext.assets.open(kFile.archive), kFile.path)
                }
                return ContentSource.Builder(kFile, buffer)
                    .setLength(PackageUtils.getPackageLength(context, packageName))
                    .setName(packageName)
                    .build()
            } catch (e: PackageManager.NameNotFoundException) {
                // Keep on to find it in provider
            } catch (e: Exception) {
                AppLogger.warnWithException(KFile.getTypeName(), "Unable to load assets from pkg context: $packageName", e)
            }

        }
        // No content provider if sdcard
        if (KFile.isSdcardAuthority(kFile.authority)) {
            throw FileNotFoundException("Cant read from SD: $this")
        }
        // When path is set, the URI names only the archive and the entry is taken from the stream
        // below. Otherwise both archive and rawPath go into the URI.
        val uri = if (kFile.path.isNotEmpty()) {
            Provider.buildUri(kFile.authority, null, kFile.archive)
        } else {
            Provider.buildUri(kFile.authority, kFile.archive, kFile.rawPath)
        }
        var buffer = context.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException("Cant read from provider: $this")
        // Handle zipped stream
        if (kFile.path.isNotEmpty()) {
            buffer = ZipUtils.findEntryStream(buffer, kFile.path)
        }
        // If the authority resolved to no package, the app's own package supplies the length and
        // name.
        val pkg = packageName ?: context.packageName
        val length = PackageUtils.getPackageLength(context, pkg)
        return ContentSource.Builder(kFile, buffer).setLength(length).setName(pkg).build()
    }
}
