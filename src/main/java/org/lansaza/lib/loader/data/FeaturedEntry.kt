package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import app.config.ConfigFeatured.FeaturedItem
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.RemoteConfig
import java.util.Collections

/**
 * Entry for an Featured item
 */
abstract class FeaturedEntry(
    private val item: FeaturedItem,
    license: License
) : ContentPack(null, license) {

    companion object FeaturedLoader {
        fun fetchFeatured(
            context: Context,
            featured: String,
            remoteConfig: RemoteConfig,
            isPro: Boolean
        ): List<ContentPack> {
            // Keep valid items whose package is known and not installed yet
            val featuredList = remoteConfig.getFeaturedConfig(featured)?.entries
                ?.filter { it.isValid }
                ?.filterNot { it.pkgName?.let { pkg -> context.isPackageInstalled(pkg) } ?: true }
                ?.toList() ?: return Collections.emptyList()
            // Reached only when a featured config exists. A missing one returned the empty list
            // above.
            Logger.d(logTag(), "Found ${featuredList.size} featured items")
            val entries = mutableListOf<ContentPack>()
            // Each item yields a pack entry and then a preset entry with the same uri, so they are
            // equal. 3 items give 6 entries.
            for (item in featuredList) {
                entries.add(FeaturedPackEntry(item, License(isPro, item.isPro)))
                entries.add(FeaturedPresetEntry(item, License(isPro, item.isPro)))
            }
            return entries.toList()
        }
    }

    override val uri: Uri = Uri.parse(item.urlLink)
    val description: String = item.pkgName ?: ""

    override fun getLevel(): Int {
        // Level 1 only for an unpaid trial license, else 0.
        return if (!license.isPaid && license.isTrial) {
            1
        } else {
            0
        }
    }

    /**
     * Featured items are never available locally and build no features.
     */
    override fun isAvailable(context: Context): Boolean {
        return false
    }

    override fun getSubtitle(context: Context): String {
        return item.titleText ?: ""
    }

    override fun getSizeBytes(context: Context): Long {
        return 0
    }

    override fun getDescription(context: Context): String {
        return item.iconUrl ?: ""
    }

    /**
     * Matching ignores case but needs the surrounding spaces, so "Get pro now" is dropped while
     * "Pro features" at line start is kept.
     */
    override fun getDisplayName(context: Context): String {
        // Up to three description lines, skipping promotional and blank ones
        return item.descText?.lines()
            ?.filterNot { it.contains(" pro ", true) }
            ?.filterNot { it.contains(" standalone ", true) }
            ?.filterNot { it.contains(" pro.", true) }
            ?.filterNot { it.contains(" download ", true) }
            ?.filterNot { it.isBlank() }
            ?.take(3)
            ?.joinToString("\n") ?: ""
    }

    override fun getTitle(context: Context): String {
        return item.authorName ?: ""
    }

    override fun buildFeatures(
        context: Context,
        filter: FeatureFilter
    ): List<Feature> = Collections.emptyList()
}
