/*
 * Keeps only PackEntry items in the pack list; the filter is selectable and sortable, offers no
 * source or editor entry, and reports itself hidden exactly when its private inverted flag is set.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PackEntry
import resources.R.string as StringResources

class PackFilter2 : PresetFilter("pack_list") {
    /**
     * Mirrors the inverted flag declared below, which starts false.
     */
    override val isHidden: Boolean
        get() = inverted

    private var inverted: Boolean = false
    override val selectable: Boolean
        get() = true
    override val sortable: Boolean
        get() = true

    override fun createSource(context: Context): LoaderEntry? = null

    override fun createEditor(context: Context): LoaderEntry? = null

    override fun getLabel(context: Context): String = context.getString(StringResources.loader_section_packs)

    /**
     * Matching is by type alone, so the context is not consulted.
     */
    override fun matches(
        context: Context,
        entry: LoaderItem,
    ): Boolean = entry is PackEntry
}
