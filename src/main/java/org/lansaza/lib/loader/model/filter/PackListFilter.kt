/*
 * Defines a loader filter keyed "pack_list" that accepts only ProviderPack entries; it reports
 * itself unavailable and hidden but searchable, and gives a section title with no empty-state or
 * placeholder item.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.ProviderPack
import resources.R

class PackListFilter : LoaderFilter("pack_list") {

    override fun isAvailable(): Boolean = false

    override fun isHidden(): Boolean = true

    override fun isSearchable(): Boolean = true

    override fun getTitle(context: Context): String {
        return context.getString(R.string.loader_section_packs)
    }

    override fun getEmptyState(context: Context): ListItem? {
        return null
    }

    override fun getPlaceholder(context: Context): ListItem? {
        return null
    }

    /**
     * Only the entry's type decides a match; context is ignored, so every ProviderPack passes
     * whatever its contents.
     */
    override fun matches(context: Context, entry: BaseItem): Boolean {
        return entry is ProviderPack
    }
}
