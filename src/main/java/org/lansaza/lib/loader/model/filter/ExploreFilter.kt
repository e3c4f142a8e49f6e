package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.ExploreEntry
import org.lansaza.lib.loader.data.FeaturedPackEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PackEntry
import resources.R.string as StringResources

/**
 * Explore section; it starts expanded, unlike other collapsible filters.
 */
class ExploreFilter(title: String? = null,
customMatchers: List<String> = listOf()) : BaseFilter("explore", title, customMatchers) {
    override val isExpandedByDefault: Boolean = true

    override fun getMenuTitle(context: Context): String? = context.getString(StringResources.loader_menu_explore)

    override fun matchesEntry(
        context: Context,
        entry: LoaderItem,
    ): Boolean = entry is ExploreEntry || entry is PackEntry || entry is FeaturedPackEntry

    companion object {
        const val ID = "explore"
    }
}
