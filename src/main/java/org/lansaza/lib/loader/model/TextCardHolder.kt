package org.lansaza.lib.loader.model

import android.widget.TextView
import org.lansaza.lib.loader.data.LoaderItemBase
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class TextCardHolder(card: LoaderCard) : CardViewHolder<LoaderCard>(card) {

    fun bind(entry: LoaderItemBase) {
        // The title comes from the entry's resolveTitle, using the card's context.
        card.findViewById<TextView>(AppResources.id.card_text)!!.text = entry.resolveTitle(card.context)
    }

    private val card = card
}
