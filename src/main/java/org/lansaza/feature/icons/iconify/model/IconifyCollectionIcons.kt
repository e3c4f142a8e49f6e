/*
 * Holds the icon listing of one iconify prefix and flattens it into the IconCollection the rest of
 * the icon code uses.
 */
package org.lansaza.feature.icons.iconify.model

import androidx.annotation.Keep
import org.lansaza.feature.icons.IconCollection

/**
 * The iconify "collection" answer: the icon names of one prefix, by category.
 */
@Keep
data class IconifyCollectionIcons(
    val prefix: String,
    val total: Int = 0,
    val title: String? = null,
    val uncategorized: List<String>? = null,
    val categories: Map<String, List<String>>? = null,
    val aliases: Map<String, String>? = null,
) {
    fun toCollectionIcons(): IconCollection {
        // Names from the categories come first, then uncategorised ones, with repeats dropped:
        // categories {a:[x,y], b:[y]} and uncategorized [z] give [x, y, z].
        val icons = ((categories?.values?.flatten() ?: emptyList()) + (uncategorized ?: emptyList())).distinct()
        // A total of 0 or less is replaced by the number of distinct names.
        return IconCollection(
            id = prefix,
            title = title ?: prefix,
            size = if (total > 0) total else icons.size,
            icons = icons,
            aliases = aliases,
            categories = categories,
        )
    }
}
