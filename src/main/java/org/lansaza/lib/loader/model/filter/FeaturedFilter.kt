package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.FeaturedPresetEntry
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import resources.R.string as StringResources

/**
 * Extends PresetFilter directly, so it has no create or import header.
 */
class FeaturedFilter : PresetFilter("featured") {
    override val isVisibleInMenu: Boolean = true
    override val isPinned: Boolean = true
    override val isHighlighted: Boolean = false

    override fun getMenuTitle(context: Context): String = context.getString(StringResources.loader_section_packs_featured)

    override fun matchesEntry(
        context: Context,
        entry: LoaderItem,
    ): Boolean = entry is FeaturedPresetEntry

    /**
     * Null means no empty-state item and no action header for this section.
     */
    override fun createEmptyState(context: Context): LoaderEntry? = null

    override fun createActions(context: Context): LoaderEntry? = null
}
