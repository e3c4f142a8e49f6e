package org.lansaza.lib.loader.model

import android.widget.ImageView
import android.widget.TextView
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class EmptyListCardHolder(card: LoaderCard) : CardViewHolder<LoaderCard>(card) {

    /**
     * All three values are resource ids, resolved against the current resources at bind time.
     */
    fun bind(value: EmptyListItemEntry) {
        card.findViewById<ImageView>(AppResources.id.empty_list_card_icon)
            !!.setImageResource(value.drawableResValue)

        card.findViewById<TextView>(AppResources.id.empty_list_card_title)
            .setText(value.titleResValue)

        card.findViewById<TextView>(AppResources.id.empty_list_card_desc)
            .setText(value.textResValue)
    }

    private val card = card
}
