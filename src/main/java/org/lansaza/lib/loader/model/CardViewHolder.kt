package org.lansaza.lib.loader.model

import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.loader.widget.LoaderCard

abstract class CardViewHolder<T : LoaderCard>(private val card: T) : RecyclerView.ViewHolder(card) {

    /**
     * Overrides should call super so the card is reset before it is reused.
     */
    open fun onViewRecycled() {
        card.unbind()
    }

    /**
     * Called by the adapters when the holder is recycled: resets the card.
     */
    open fun unbind() {
        onViewRecycled()
    }
}
