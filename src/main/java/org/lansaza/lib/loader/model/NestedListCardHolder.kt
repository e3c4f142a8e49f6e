/*
 * Shows a list of packs inside a card: bind hands the new packs to the holder's one adapter, built
 * once with the click callback, and attaches it.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.widget.PresetPackListCard

class NestedListCardHolder(
    private val card: PresetPackListCard,
    click: (ContentPack) -> Unit
) : CardViewHolder<PresetPackListCard>(card) {

    private val adapter = PackListAdapter(click)

    fun bind(value: PackList) {
        adapter.packs = value.packs
        card.setAdapter(adapter)
    }
}
