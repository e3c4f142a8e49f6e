/*
 * Turns featured items from remote config into content packs that can be listed but not opened
 * locally. fetchFeatured looks up the named feature in RemoteConfig, filters its items and wraps
 * each remaining item twice, once as a FeaturedPackEntry and once as a FeaturedPresetEntry. The
 * user's pro status and the item's pro flag go into each entry's PackLicense. Each entry then maps
 * the item's fields onto the ContentPack accessors. The url becomes uri, the icon the display
 * path, the author the title and a trimmed description the display name.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import app.remoteconfig.ConfigFeatured.FeaturedItem
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.RemoteConfig
import java.util.Collections

/**
 * Entry for an Featured item
 */
abstract class FeaturedEntry(
    private val item: FeaturedItem,
    license: PackLicense
) : ContentPack(null, license) {

    companion object FeaturedLoader {
        fun fetchFeatured(
            context: Context,
            featured: String,
            remoteConfig: RemoteConfig,
            isPro: Boolean
        ): List<ContentPack> {
            // Keep valid items whose package is known and not installed yet
            val featuredList = remoteConfig.getFeature(featured)?.items
                ?.filter { it.isValid }
                ?.filterNot { it.pkg?.let { pkg -> context.isPackageInstalled(pkg) } ?: true }
                ?.toList() ?: return Collections.emptyList()
            AppLogger.debug(logTag(), "Found ${featuredList.size} featured items")
            val entries = mutableListOf<ContentPack>()
            // Each item yields two entries, the pack one first, so three filtered items give six
            // entries.
            for (item in featuredList) {
                entries.add(FeaturedPackEntry(item, PackLicense(isPro, item.isPro)))
                entries.add(FeaturedPresetEntry(item, PackLicense(isPro, item.isPro)))
            }
            return entries.toList()
        }
    }

    override val uri: Uri = Uri.parse(item.url)
    /**
     * Empty only when the item has no package, which cannot happen for items that pass
     * fetchFeatured's filter.
     */
    val description: String = item.pkg ?: ""

    /**
     * Non-zero only for a non-pro user on a pro-only item; a pro user always gets 0.
     */
    override val flags: Int
        get() = if (!license.isUserPro && license.packRequiresPro) {
            1
        } else {
            0
        }

    /**
     * Featured items are never available locally and load no presets.
     */
    override fun isAvailable(context: Context): Boolean {
        return false
    }

    override fun getName(context: Context): String {
        return item.title ?: ""
    }

    /**
     * Nothing is stored locally, so there is no size to report.
     */
    override fun getSize(context: Context): Long {
        return 0
    }

    override fun getDisplayPath(context: Context): String {
        return item.icon ?: ""
    }

    /**
     * For example, "Great drums\nGet the pro version now\n\nLoops" gives "Great drums\nLoops". The
     * matches need spaces around the word, so a line that starts with "Pro " is kept.
     */
    override fun getDisplayName(context: Context): String {
        // Up to three description lines, skipping promotional and blank ones
        return item.desc?.lines()
            ?.filterNot { it.contains(" pro ", true) }
            ?.filterNot { it.contains(" standalone ", true) }
            ?.filterNot { it.contains(" pro.", true) }
            ?.filterNot { it.contains(" download ", true) }
            ?.filterNot { it.isBlank() }
            ?.take(3)
            ?.joinToString("\n") ?: ""
    }

    override fun getTitle(context: Context): String {
        return item.author ?: ""
    }

    /**
     * Returns no presets, whatever the filter.
     */
    override fun loadPresets(
        context: Context,
        filter: BasePresetData.PresetFilter
    ): List<BasePresetData> = Collections.emptyList()
}
