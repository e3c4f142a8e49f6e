/*
 * Featured section filter: it accepts only FeaturedPresetEntry items and takes no sorter or
 * matchers. It returns null for both the empty state and the placeholder.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.FeaturedPresetEntry
import org.lansaza.lib.loader.data.ListItem
import resources.R.string as StringResources

/**
 * Extends LoaderFilter directly, so it has no create or import header.
 */
class FeaturedFilter : LoaderFilter("featured") {
    /**
     * The flags are fixed values: visible in the menu, pinned and not highlighted.
     */
    val isVisibleInMenu: Boolean = true
    val isPinned: Boolean = true
    val isHighlighted: Boolean = false

    override fun getTitle(context: Context): String = context.getString(StringResources.loader_section_packs_featured)

    override fun matches(
        context: Context,
        entry: BaseItem,
    ): Boolean = entry is FeaturedPresetEntry

    override fun getEmptyState(context: Context): ListItem? = null

    override fun getPlaceholder(context: Context): ListItem? = null
}
