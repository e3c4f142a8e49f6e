package org.lansaza.lib.loader.model

import android.view.View
import org.lansaza.lib.loader.data.FilterHeaderEntry
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.loader.widget.SectionFilterHeaderCard
import resources.R as AppResources

class FilterSectionCardHolder(
    private val card: SectionFilterHeaderCard,
    private val onFilterSelected: (LoaderFilter) -> Unit,
) : CardViewHolder<SectionFilterHeaderCard>(card) {

    override fun unbind() {
        super.unbind()
        // Only the filter view has a listener, so only that view is cleared.
        card.findViewById<View>(AppResources.id.card_section_filter)!!.setOnClickListener(null)
    }

    fun bind(value: FilterHeaderEntry) {
        val ctx = card.context

        // Resolved with the card's context so the title follows its current resources.
        card.text = value.resolveTitle(ctx)
        card.findViewById<View>(AppResources.id.card_section_filter)
            !!.setOnClickListener { onFilterClick(value, it) }
    }

    private fun onFilterClick(value: FilterHeaderEntry, view: View) {
        // Passes the entry's filter on, not the header entry.
        onFilterSelected(value.filter)
    }
}
