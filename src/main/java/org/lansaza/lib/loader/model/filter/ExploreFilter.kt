/*
 * Explore section filter: it accepts FilePresetData, ProviderPack and FeaturedPackEntry items and
 * keeps BaseFilter's header.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.FeaturedPackEntry
import org.lansaza.lib.loader.data.FilePresetData
import org.lansaza.lib.loader.data.ProviderPack
import resources.R.string as StringResources

class ExploreFilter(customSorter: String? = null,
customMatchers: List<String> = listOf()) : BaseFilter("explore", customSorter, customMatchers) {
    /**
     * Fixed to true.
     */
    val isExpandedByDefault: Boolean = true

    /**
     * The title comes from the loader_menu_explore string resource.
     */
    override fun getTitle(context: Context): String? = context.getString(StringResources.loader_menu_explore)

    override fun matches(
        context: Context,
        entry: BaseItem,
    ): Boolean = entry is FilePresetData || entry is ProviderPack || entry is FeaturedPackEntry

    companion object {
        /**
         * Same value as the name passed to BaseFilter.
         */
        const val ID = "explore"
    }
}
