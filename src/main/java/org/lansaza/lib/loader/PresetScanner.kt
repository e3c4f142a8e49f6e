/*
 * Gathers every available content pack into one list. Featured entries from remote config come
 * first. SD-card preset packs and the "autosave" directory pack follow, but only when an SD root
 * document is supplied. Provider packs found through installed APKs come last. The same
 * includeBackups flag is passed to each source, and the extension filter is shared by the SD and
 * provider scans. The variant-derived constructor defaults supply the provider intent filter,
 * featured config name and folder name unless the caller overrides them. Each source's count and
 * the total elapsed time are logged.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.DirectoryPack
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.remoteconfig.RemoteConfig

/**
 * Scans all preset sources (featured, SD folder, autosave backups and APKs).
 */
class PresetScanner(
    private val context: Context,
    private val presetVariant: PresetVariant,
    private val remoteConfig: RemoteConfig,
    private val includeBackups: Boolean = false,
    private val presetProviderIntentFilter: String = presetVariant.contentProviderFilter,
    private val featuredConfigName: String = presetVariant.featuredConfigName,
    private val presetFolder: String = presetVariant.folderName,
    private val sdRootDocument: DocumentFile? = null,
) {

    /**
     * Perform a full rescan of all presets from all sources.
     */
    fun scanPacks(): ArrayList<ContentPack> {
        // Wall-clock start time, used only for the completion log.
        val startTime = System.currentTimeMillis()

        // Collect packs from all sources
        val packs = ArrayList<ContentPack>()

        // The match is case-sensitive and requires the dot. With an extension of "abc", "x.abc"
        // passes, while "x.ABC" and "xabc" are rejected.
        val presetFilter = object: BasePresetData.PresetFilter {
            override fun accepts(name: String): Boolean {
                return name.endsWith(".${presetVariant.fileExtension}")
            }
        }

        // Remote config featured packs
        val featuredPacks = FeaturedEntry.fetchFeatured(context, featuredConfigName, remoteConfig, includeBackups)
        AppLogger.info(this.getTypeName(), "Featured packs found: ${featuredPacks.size}")
        packs.addAll(featuredPacks)

        // Without an SD root there is no document tree to walk, so both SD-based sources are
        // skipped and only featured and provider packs are returned.
        if (sdRootDocument != null) {
            // SD card preset packs
            val sdPacks = PresetPack.scan(sdRootDocument, presetFolder, presetFilter, includeBackups)
            AppLogger.info(this.getTypeName(), "SD packs found: ${sdPacks.size}")
            packs.addAll(sdPacks)

            // Backup packs (autosave)
            val backupPacks = DirectoryPack.create(sdRootDocument, "autosave", includeBackups)
            AppLogger.info(this.getTypeName(), "Backup packs found: ${backupPacks.size}")
            packs.addAll(backupPacks)
        }

        // APK preset packs
        val apkPacks = ProviderPack.listProviderPacks(context, remoteConfig, presetFolder, presetProviderIntentFilter, presetFilter, includeBackups)
        AppLogger.info(this.getTypeName(), "APK packs found: ${apkPacks.size}")
        packs.addAll(apkPacks)


        val duration = System.currentTimeMillis() - startTime
        AppLogger.info(this.getTypeName(), "Rescan complete in ${duration}ms: ${packs.size} packs found")
        // The list is returned in source order without de-duplication, so a pack offered by two
        // sources appears twice.
        return packs
    }


}
