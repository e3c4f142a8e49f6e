package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PackListItem

class PackFilter(
    val pack: ContentPack,
) : LoaderFilter("pack") {
    /**
     * Only BasePresetData items can match; any other item casts to null and is never equal to pack.
     */
    override fun matches(
        context: Context,
        entry: BaseItem,
    ): Boolean = (entry as? BasePresetData)?.getPack() == pack

    /**
     * Empty title; this filter is shown for one pack, not from the menu.
     */
    override fun getTitle(context: Context): String = ""

    /**
     * The pack's own list item serves as the section header.
     */
    override fun getPlaceholder(context: Context): ListItem? = PackListItem(pack)
}
