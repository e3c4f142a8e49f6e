/*
 * Shows a list of packs. One PackListAdapter is built per holder and reused, and each bind
 * replaces its items before attaching it to the card.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.widget.ListCard

class ListCardHolder(card: ListCard, click: (ContentPack) -> Unit) :
    CardViewHolder<ListCard>(card) {

    private val adapter = PackListAdapter(click)

    fun bind(value: PackList) {
        adapter.setItems(value.packs)
        card.setAdapter(adapter)
    }

    private val card = card
}
