package org.lansaza.lib.loader.model

import android.view.View
import android.widget.TextView
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R as AppResources

class SpaceCardHolder(
    private val card: LoaderCard,
    private val onEditCurrentSpace: (identifier: String) -> Unit,
    private val onChangeCurrentSpace: (identifier: String) -> Unit,
) : CardViewHolder<LoaderCard>(card) {

    /**
     * Listeners are cleared so a recycled card holds no callbacks tied to the previous entry.
     */
    override fun unbind() {
        super.unbind()
        card.findViewById<View>(AppResources.id.card_entry_edit)!!.setOnClickListener(null)
        card.findViewById<View>(AppResources.id.card_entry_switch)!!.setOnClickListener(null)
        card.setOnClickListener(null)
        card.unbind()
    }

    fun bind(entry: CurrentSpaceEntry) {
        card.findViewById<TextView>(AppResources.id.card_entry_title)!!.text = entry.entry.getTitle()

        // Listeners capture this entry; rebinding replaces them.
        card.findViewById<View>(AppResources.id.card_entry_edit)!!.setOnClickListener { onEditClick(entry, it) }
        card.findViewById<View>(AppResources.id.card_entry_switch)!!.setOnClickListener { onChangeClick(entry, it) }
        // A card tap opens the edit callback, the same as the edit button.
        card.setOnClickListener { onCardClick(entry, it) }
        // The edit button is hidden for non-editable entries, but the card tap still calls the
        // edit callback.
        card.findViewById<View>(AppResources.id.card_entry_edit)!!.setVisibility(if (entry.entry.isEditable()) View.VISIBLE else View.GONE)
    }

    private fun onEditClick(entry: CurrentSpaceEntry, view: View) {
        this.onEditCurrentSpace(entry.identifier)
    }

    private fun onChangeClick(entry: CurrentSpaceEntry, view: View) {
        this.onChangeCurrentSpace(entry.identifier)
    }

    private fun onCardClick(entry: CurrentSpaceEntry, view: View) {
       this.onEditCurrentSpace(entry.identifier)
    }
}
