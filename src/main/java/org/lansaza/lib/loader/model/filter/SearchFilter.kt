package org.lansaza.lib.loader.model.filter

import android.content.Context
import java.util.EnumSet
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.FeatureFilterEntry
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PackEntry
import org.lansaza.lib.loader.data.PackFile
import org.lansaza.lib.loader.data.PresetFeatureEnum

class SearchFilter(
    private val text: String,
    val features: EnumSet<PresetFeatureEnum> = EnumSet.noneOf(PresetFeatureEnum::class.java),
) : PresetFilter("search") {
    override fun createSource(context: Context): LoaderEntry? = FeatureFilterEntry(features)

    override fun matches(
        context: Context,
        entry: LoaderItem,
    ): Boolean {
        // Content packs other than PackEntry, and pack files, are never search results.
        if (entry is ContentPack && entry !is PackEntry) {
            return false
        }
        if (entry is PackFile) {
            return false
        }
        val emptyQuery = text.isEmpty()
        val emptyFeatures = features.isEmpty()

        // With neither text nor features, nothing matches, so an empty search shows no results.
        if (emptyQuery && emptyFeatures) {
            return false
        }
        if (emptyQuery && !emptyFeatures) {
            return matchesFeatures(context, entry)
        }
        // When both text and features are given, an entry must satisfy both.
        return if (emptyFeatures) {
            entry.matches(context, text)
        } else {
            entry.matches(context, text) && matchesFeatures(context, entry)
        }
    }

    // An entry matches when it declares all requested features or its text matches every feature label
    private fun matchesFeatures(
        context: Context,
        entry: LoaderItem,
    ): Boolean {
        if (features.isEmpty()) {
            return false
        }
        if (entry.features.containsAll(features)) {
            return true
        }
        // Fallback when declared features fall short: every feature label must match the entry's
        // text, so one miss rejects it.
        for (feature in features) {
            if (!entry.matches(context, feature.label(context))) {
                return false
            }
        }
        return true
    }
}
