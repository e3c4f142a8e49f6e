/*
 * Defines the three filter kinds of the icon pack picker: Sort orders packs, while Source and
 * Category narrow them down. Each object builds the list of choices shown for it, with its default
 * value first. Sort overrides compare to order two packs by the selected key. Source and Category
 * override matches to decide whether a pack passes the current query.
 */
package org.lansaza.lib.iconpicker.pack.ui

import android.content.Context
import resources.R as AppResources
import kotlin.random.Random
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource

sealed class IconFilter : IconFilterStrategy {
    data object Sort : IconFilter() {
        override fun values(context: Context, packs: List<IconCollection2>): List<IconPackPickerUIFilterValue> =
            listOf(
                defaultValue(context),
                IconPackPickerUIFilterValue("alpha", context.getString(AppResources.string.sort_alpha)),
                IconPackPickerUIFilterValue("alphar", context.getString(AppResources.string.sort_alphar)),
                IconPackPickerUIFilterValue("random", context.getString(AppResources.string.sort_random)),
                IconPackPickerUIFilterValue("recent", context.getString(AppResources.string.sort_recent)),
            )

        override fun defaultValue(context: Context) =
            IconPackPickerUIFilterValue("default", context.getString(AppResources.string.sort_default))

        /**
         * The seed is drawn once, when the object is first used, so "random" gives the same order
         * on every sort until the process restarts.
         */
        private val randomSeed = Random.nextInt()

        override fun compare(
            key: String?,
            recent: Set<String>,
            a: IconCollection2,
            b: IconCollection2
        ): Int =
            when (key) {
                "alpha" -> a.title.compareTo(b.title, ignoreCase = true)
                "alphar" -> b.title.compareTo(a.title, ignoreCase = true)
                "random" -> (a.id.hashCode() xor randomSeed).compareTo(b.id.hashCode() xor randomSeed)
                else -> {
                    // Recently used packs come first
                    when {
                        // Two recent packs, or two non-recent ones, compare as equal, so their
                        // relative order is left to the caller's sort.
                        recent.contains(a.id) && recent.contains(b.id) -> 0
                        recent.contains(a.id) -> -1
                        recent.contains(b.id) -> 1
                        else -> 0
                    }
                }
            }
    }

    data object Source : IconFilter() {
        override fun values(context: Context, packs: List<IconCollection2>): List<IconPackPickerUIFilterValue> {
            // The key is the lowercase enum name, which matches later compares against the
            // lowercased query.
            val items = IconCollectionSource.entries.map {
                IconPackPickerUIFilterValue(
                    it.name.lowercase(),
                    it.label(context)
                )
            }
            return listOf(defaultValue(context)) + items
        }

        override fun matches(query: String?, collection: IconCollection2): Boolean {
            if (query.isNullOrEmpty()) return true
            // A query that names no source returns false, so every pack is hidden.
            val source = IconCollectionSource.entries.firstOrNull { it.name.lowercase() == query.lowercase() }
            return if (source != null) {
                collection.source == source
            } else false
        }
    }

    data object Category : IconFilter() {
        override fun values(context: Context, packs: List<IconCollection2>): List<IconPackPickerUIFilterValue> {
            // Packs without a category add nothing. Values are lowercased, de-duplicated and
            // sorted, and the label capitalizes only the first letter, for example "material"
            // becomes "Material".
            val items = packs.mapNotNull { it.category?.lowercase() }
                .distinct()
                .sorted()
                .map {
                    IconPackPickerUIFilterValue(
                        it,
                        it.replaceFirstChar { c -> c.uppercase() },
                    )
                }

            return listOf(defaultValue(context)) + items
        }

        override fun matches(query: String?, collection: IconCollection2): Boolean {
            if (query.isNullOrEmpty()) return true
            val category = collection.category?.lowercase()
            // This is a substring test, so "mat" matches "material". A pack with a null category
            // never passes a non-empty query.
            return category?.contains(query.lowercase()) == true
        }
    }
}
