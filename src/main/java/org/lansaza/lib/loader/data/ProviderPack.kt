/*
 * Turns installed content providers that answer an intent action into preset packs backed by asset
 * folders in each provider's package. listProviderPacks makes one pack per provider plus one for
 * the app, adds a child pack per dot-free subfolder, and keeps packs whose folder lists a file the
 * filter accepts. Each pack reads its resource strings when built, lists presets on demand, and
 * records the APK update time in lastModified through isAvailable.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getApkLastModified
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.utils.PackageUtils

class ProviderPack(
    context: Context,
    val packageName: String,
    val authority: String,
    private val folder: String,
    parent: ProviderPack?,
    license: PackLicense,
    private val index: Int = 0
) : ContentPack(parent, license) {

    private val title: String =
        PackageUtils.getStringResource(context, packageName, "kustom_pack_title")
    private val description: String =
        PackageUtils.getStringResource(context, packageName, "kustom_pack_description")
    /**
     * Starts at -100; the app's own package gets -95, and a pro-only pack for a non-pro user adds
     * 10, so a foreign pro-only pack for a free user ends at -90.
     */
    private val priority: Int = run {
        var p = -100
        if (context.packageName == packageName) {
            p = -95
        }
        if (!license.isUserPro && license.packRequiresPro) {
            p += 10
        }
        p
    }

    override val parent: ProviderPack? = parent
    /**
     * Built fresh on each read, so the Uri changes once isAvailable raises lastModified.
     */
    override val uri: Uri
        get() = ArchiveUri.createPackageUri(authority, packageName, "", lastModified).uri
    override val flags: Int
        get() = priority
    var lastModified: Long = 0

    private var cachedLastUpdate: Long? = null

    override fun getTitle(context: Context): String = description

    /**
     * Returns time of last update of the pack APK.
     */
    override fun getSize(context: Context): Long {
        // Packages under "org.lansaza." report 0. Others are looked up once and cached, so later
        // APK updates are not seen by this instance.
        if (packageName.startsWith("org.lansaza.")) {
            return 0L
        }

        cachedLastUpdate?.let { return it }

        // An uninstalled package makes getPackageInfo throw NameNotFoundException, which is not
        // caught here.
        val lastUpdateTime = context.packageManager
            .getPackageInfo(packageName, 0)
            .lastUpdateTime

        cachedLastUpdate = lastUpdateTime
        return lastUpdateTime
    }

    override fun getDisplayPath(context: Context): String =
        ResourceUri.forResource(packageName, index).toString()

    override fun getName(context: Context): String = title

    /**
     * Returns true only when the APK is newer than the stored stamp, and records the new stamp as
     * it does, so a repeat call with no update returns false. Starting from 0, the first call is
     * true for any positive update time.
     */
    override fun isAvailable(context: Context): Boolean {
        val lastUpdate = context.getApkLastModified(packageName)
        return if (lastModified < lastUpdate) {
            lastModified = lastUpdate
            true
        } else {
            false
        }
    }

    override fun getDisplayName(context: Context): String = ""

    override fun loadPresets(context: Context, filter: BasePresetData.PresetFilter): List<BasePresetData> {
        return listAssetFiles(context, packageName, folder, filter)
            .map { FilePresetData(this, it) }
            .toList()
    }

    companion object {

        /**
         * Keeps direct children whose names are non-empty, contain no slash and pass the filter,
         * then prefixes them with the folder and sorts them. Any failure, such as a missing
         * package, is logged and gives an empty list.
         */
        private fun listAssetFiles(
            context: Context,
            pkg: String,
            folder: String,
            filter: BasePresetData.PresetFilter
        ): List<String> {
            return try {
                context.createPackageContext(pkg, Context.CONTEXT_RESTRICTED)
                    ?.assets
                    ?.list(folder)
                    ?.filter { it.isNotEmpty() && !it.contains('/') && filter.accepts(it) }
                    ?.map { "$folder/$it" }
                    ?.sorted()
                    ?: emptyList()
            } catch (e: Exception) {
                AppLogger.warnWithException(getTypeName(), "Unable to list provider $pkg/$folder", e)
                emptyList()
            }
        }

        fun listProviderPacks(
            context: Context,
            remoteConfig: RemoteConfig,
            folder: String,
            provider: String,
            filter: BasePresetData.PresetFilter,
            hasPro: Boolean
        ): List<ContentPack> {
            return context.packageManager.queryIntentContentProviders(Intent(provider), 0)
                .asSequence()
                .mapNotNull { info -> Pair(info?.providerInfo?.authority, info?.providerInfo?.packageName) }
                .filter { pair -> pair.first != null && pair.second != null }
                .mapNotNull { info ->
                    info.first?.let { providerAuthority ->
                        val pkg = info.second!!
                        // Packages the remote config does not allow are marked as needing pro.
                        ProviderPack(
                            context,
                            pkg,
                            providerAuthority,
                            folder,
                            null,
                            PackLicense(hasPro, !remoteConfig.isPackageAllowed(pkg))
                        )
                    }
                }
                // The app itself always ships its own provider
                .plus(
                    ProviderPack(
                        context,
                        context.packageName,
                        context.packageName + ".provider",
                        folder,
                        null,
                        PackLicense(hasPro, false)
                    )
                )
                .map { pack ->
                    // Each sub folder without extension becomes a pack on its own
                    val packs = mutableListOf(pack)
                    // A name with no dot counts as a folder; for example, "themes" qualifies but
                    // "a.ext" does not. Children keep the parent's package, authority and license,
                    // with index left at 0, and only one level is scanned.
                    val subfolderFilter = object : BasePresetData.PresetFilter {
                        override fun accepts(name: String): Boolean = !name.contains('.') && name.isNotEmpty()
                    }
                    for (sub in listAssetFiles(context, pack.packageName, pack.folder, subfolderFilter)) {
                        packs.add(
                            ProviderPack(
                                context,
                                pack.packageName,
                                pack.authority,
                                "${pack.folder}/$sub",
                                pack,
                                pack.license
                            )
                        )
                    }
                    // After flattening, each pack, whether parent or child, is dropped if its own
                    // folder has no file passing the filter, so a parent can vanish while its
                    // children stay.
                    packs
                }
                .flatten()
                .filter { pack -> listAssetFiles(context, pack.packageName, pack.folder, filter).isNotEmpty() }
                .toList()
                .toList()
        }
    }
}
