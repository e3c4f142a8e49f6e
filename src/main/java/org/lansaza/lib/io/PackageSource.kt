/*
 * Reads KFile data owned by another package. It first tries that package's assets through a
 * restricted package context, then falls back to the authority's content provider. list and load
 * both resolve the package from kFile.authority. In a debug build with the always-content-provider
 * setting on, they skip the asset route. They also drop to the provider when the package is
 * missing or asset access throws. Loaded data is tagged with the version code and name of the
 * package it came from.
 */
package org.lansaza.lib.io

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import java.io.FileNotFoundException
import org.lansaza.api.Provider
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugSettings
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileData
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ZipUtils

/**
 * Allows the load input data from other packages,
 * either by context or by ContentProvider
 */
class PackageSource(kFile: KFile) : KFileSource(kFile) {

    override fun getLastModified(context: Context): Long {
        // With no package for the authority there is no modification time, so 0L is returned, the
        // value FallbackSource treats as unknown.
        val packageName = PackageUtils.getProviderPackage(context, kFile.authority)
            ?: return 0L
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

        val packageName = PackageUtils.getProviderPackage(context, kFile.authority)
        // This is true only in debug builds; release builds always try assets first when a package
        // is resolved.
        val skipAssets = BuildEnv.isDebugBuild() &&
                DebugSettings.get(context).isAlwaysContentProvider

        if (skipAssets) {
            Logger.debug(logTag(), "Skipping assets for $kFile")
        }

        if (!packageName.isNullOrEmpty() && skipAssets.not()) {
            try {
                // Try listing with assets
                val assets = context
                    .createPackageContext(packageName, Context.CONTEXT_RESTRICTED)
                    .assets

                // Returning here means the provider is never queried once the asset listing
                // completes, even when it matched nothing.
                listAssets(assets, filter, result)

                // Found it all, return it
                return result.toTypedArray()
            } catch (e: PackageManager.NameNotFoundException) {
                // No package found
            } catch (e: Exception) {
                // Other errors are logged and recorded, then the listing continues with the
                // provider below.
                Logger.error(logTag(), "Unable to load assets from pkg: $packageName", e)
                DiagnosticsInfoProvider.recordException(context, e)
            }

        }

        // Try with content provider
        val listUri = Provider.buildListUri(
            kFile.authority,
            "list",
            kFile.archive,
            kFile.path
        )

        // Entries added by an asset listing that failed part way remain in result, and provider
        // names are appended after them.
        val cursor = context.contentResolver.query(listUri, null, null, null, null)
        if (cursor != null) {
            // Rows are walked by count from the first row, with each entry name read from column
            // 0.
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val name = cursor.getString(0)
                if (filter.accept(name)) {
                    result.add(
                        KFile.Builder(kFile).appendPath(name).build()
                    )
                }
                cursor.moveToNext()
            }
            cursor.close()
        }

        return result.toTypedArray()
    }

    override fun load(context: Context): KFileData {
        val packageName = PackageUtils.getProviderPackage(context, kFile.authority)

        val skipAssets = BuildEnv.isDebugBuild() &&
                DebugSettings.get(context).isAlwaysContentProvider

        if (skipAssets) {
            Logger.debug(logTag(), "Skipping assets for $kFile")
        }

        if (!packageName.isNullOrEmpty() && skipAssets.not()) {
            val assets: AssetManager

            // When the package is not installed, the catch below leaves this block silently and
            // the provider route is used.
            try {
                // Try loading form assets
                assets = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED).assets

                // An empty path opens the whole archive; otherwise the stream is advanced to
                // the path entry inside it.
                val stream = when {
                    // Ask for an archive
                    kFile.path.isEmpty() -> assets.open(kFile.archive)
                    // Ask for an asset within an archive
                    else -> ZipUtils.seekToEntry(assets.open(kFile.archive), kFile.path)
                }
                // The version is the owning package's version code, so the data changes version
                // when that package is updated.
                return KFileData.KFileDataBuilder(kFile, stream)
                        .withVersion(PackageUtils.getVersionCodeFor(context, packageName))
                        .packageName(packageName)
                        .build()

            } catch (e: PackageManager.NameNotFoundException) {
                // No package found
            } catch (e: Exception) {
                // Any failure here, including a missing archive entry, goes on to the provider
                // branch instead of propagating.
                Logger.error(KFile.logTag(), "Unable to load assets from pkg context: $packageName", e)
            }

        }

        if (KFile.isSdcardAuthority(kFile.authority)) {
            // SD-card authorities have no provider route. A FileNotFoundException is the type
            // FallbackSource catches.
            throw FileNotFoundException("Cant read from SD: $this")
        }

        val providerUri = when {
            kFile.path.isNotEmpty() -> Provider.buildUri(kFile.authority, null, kFile.archive)
            else -> Provider.buildUri(kFile.authority, kFile.archive, kFile.path)
        }

        // Try with content provider
        var stream = context.contentResolver.openInputStream(providerUri)
                ?: throw FileNotFoundException("Cant read from provider: $this")

        // When no package is resolved, the app's own package supplies the version code and package
        // name.
        val srcPackageName = packageName ?: KFile.logTag().let {
            // Not from a known provider/pkg, use our own package
            context.packageName
        }

        // If the provider requires and archive, search for entry
        if (kFile.path.isNotEmpty()) {
            // With a path set, the provider stream is read as a zip and advanced to the entry at
            // that path.
            stream = ZipUtils.seekToEntry(stream, kFile.path)
        }

        return KFileData.KFileDataBuilder(kFile, stream)
                .withVersion(PackageUtils.getVersionCodeFor(context, srcPackageName))
                .packageName(srcPackageName)
                .build()
    }

}
