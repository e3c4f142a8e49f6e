package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.Feature
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PackListItem

class PackFilter(
    val pack: ContentPack,
) : PresetFilter("pack") {
    /**
     * Only Feature items can match; any other item casts to null and is never equal to pack.
     */
    override fun matchesEntry(
        context: Context,
        entry: LoaderItem,
    ): Boolean = (entry as? Feature)?.pack == pack

    /**
     * Empty title; this filter is shown for one pack, not from the menu.
     */
    override fun getMenuTitle(context: Context): String = ""

    /**
     * The pack's own list item serves as the section header.
     */
    override fun createActions(context: Context): LoaderEntry? = PackListItem(pack)
}
