/*
 * Decides whether a loader item is a search result from a text query and a set of preset features.
 * The same feature set is also shown as a FeatureSelection placeholder. matches first drops
 * content packs other than ProviderPack and directory files. It then picks a case from which of
 * query and features are empty, and hands the feature checks to matchesFeatures.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import java.util.EnumSet
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.DirectoryFile
import org.lansaza.lib.loader.data.FeatureSelection
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.data.PresetFeatureEnum

class SearchFilter(
    private val text: String,
    val features: EnumSet<PresetFeatureEnum> = EnumSet.noneOf(PresetFeatureEnum::class.java),
) : LoaderFilter("search") {
    override fun getPlaceholder(context: Context): ListItem? = FeatureSelection(features)

    override fun matches(
        context: Context,
        entry: BaseItem,
    ): Boolean {
        // Content packs other than ProviderPack, and pack files, are never search results.
        if (entry is ContentPack && entry !is ProviderPack) {
            return false
        }
        if (entry is DirectoryFile) {
            return false
        }
        // For example, empty text with no features matches nothing. Empty text with one feature
        // uses only the feature check. Text with no features uses only the name match. Text with
        // one feature needs both.
        val emptyQuery = text.isEmpty()
        val emptyFeatures = features.isEmpty()

        if (emptyQuery && emptyFeatures) {
            return false
        }
        if (emptyQuery && !emptyFeatures) {
            return matchesFeatures(context, entry)
        }
        return if (emptyFeatures) {
            entry.matchesName(context, text)
        } else {
            entry.matchesName(context, text) && matchesFeatures(context, entry)
        }
    }

    // An entry matches when it declares all requested features or its text matches every feature label
    private fun matchesFeatures(
        context: Context,
        entry: BaseItem,
    ): Boolean {
        // This guard stops an empty set from matching everything, since containsAll of an empty
        // set is true.
        if (features.isEmpty()) {
            return false
        }
        if (entry.getFeatures().containsAll(features)) {
            return true
        }
        // In this fallback, one feature label the entry name fails to match rejects the entry.
        for (feature in features) {
            if (!entry.matchesName(context, feature.label(context))) {
                return false
            }
        }
        return true
    }
}
