/*
 * Binds a filter card: the card's text is the entry's title resolved with the card context, and
 * tapping the filter section passes the entry's PresetFilter to onFilterSelected. Recycling runs
 * the base reset first and then removes that click listener.
 */
package org.lansaza.lib.loader.model

import android.view.View
import org.lansaza.lib.loader.data.FilterEntry
import org.lansaza.lib.loader.model.filter.PresetFilter
import org.lansaza.lib.loader.widget.FilterCard
import res.R as AppResources

class FilterCardHolder(card: FilterCard, private val onFilterSelected: (PresetFilter) -> Unit) :
    CardViewHolder<FilterCard>(card) {

    override fun onViewRecycled() {
        super.onViewRecycled()
        card.findViewById<View>(AppResources.id.card_section_filter).setOnClickListener(null)
    }

    fun bind(value: FilterEntry) {
        card.setText(value.getTitle(card.context))
        card.findViewById<View>(AppResources.id.card_section_filter).setOnClickListener { view ->
            onFilterClick(value, view)
        }
    }

    private val card = card

    private fun onFilterClick(entry: FilterEntry, view: View) {
        onFilterSelected(entry.filter)
    }
}
