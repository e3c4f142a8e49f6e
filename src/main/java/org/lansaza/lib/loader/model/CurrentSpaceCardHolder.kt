/*
 * Binds the card for the active space: the title shows the entry's display name, and three click
 * targets forward the entry's spaceKey to the caller. The edit button and the whole card both call
 * onEditCurrentSpace, while the switch button calls onChangeCurrentSpace. Recycling removes all
 * three listeners so that a reused card holds no reference to an old entry.
 */
package org.lansaza.lib.loader.model

import android.view.View
import android.widget.TextView
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.widget.LoaderCard
import res.R as AppResources

class CurrentSpaceCardHolder(
    card: LoaderCard,
    private val onEditCurrentSpace: (String) -> Unit,
    private val onChangeCurrentSpace: (String) -> Unit
) : CardViewHolder<LoaderCard>(card) {

    override fun onViewRecycled() {
        super.onViewRecycled()
        card.findViewById<View>(AppResources.id.card_entry_edit).setOnClickListener(null)
        card.findViewById<View>(AppResources.id.card_entry_switch).setOnClickListener(null)
        card.setOnClickListener(null)
        card.unbind()
    }

    fun bind(entry: CurrentSpaceEntry) {
        val title = card.findViewById<TextView>(AppResources.id.card_entry_title)
        title.text = entry.activeSpaceEntry.displayName

        card.findViewById<View>(AppResources.id.card_entry_edit).setOnClickListener { view ->
            onEditClick(entry, view)
        }
        card.findViewById<View>(AppResources.id.card_entry_switch).setOnClickListener { view ->
            onChangeClick(entry, view)
        }

        card.setOnClickListener { view ->
            onCardClick(entry, view)
        }

        // When the space is not editable, the edit button is hidden with GONE rather than
        // INVISIBLE, so it takes no layout room; tapping the card still calls onEditCurrentSpace.
        card.findViewById<View>(AppResources.id.card_entry_edit).visibility = if (entry.activeSpaceEntry.isEditable) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private val card = card

    private fun onEditClick(entry: CurrentSpaceEntry, view: View) {
        onEditCurrentSpace(entry.spaceKey)
    }

    private fun onChangeClick(entry: CurrentSpaceEntry, view: View) {
        onChangeCurrentSpace(entry.spaceKey)
    }

    private fun onCardClick(entry: CurrentSpaceEntry, view: View) {
        onEditCurrentSpace(entry.spaceKey)
    }
}
