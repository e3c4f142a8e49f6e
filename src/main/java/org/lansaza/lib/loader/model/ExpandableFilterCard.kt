package org.lansaza.lib.loader.model

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import bc.R.id
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.loader.data.ExpandableFilterEntry
import org.lansaza.lib.loader.widget.LoaderCard

/**
 * View Holder for the [ExpandableFilterEntry]
 *
 * @property card: The inner loader card view
 * @property filterAction: Callback to be invoke when filter selected is clicked
 * @property expandAction: Callback to be invoke when expand filter selected is clicked
 */
class ExpandableFilterCard(
    private val card: LoaderCard,
    val filterAction: (entry: ExpandableFilterEntry) -> Unit,
    val expandAction: (entry: ExpandableFilterEntry) -> Unit,
) : CardViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        // Clear both listeners so a recycled card cannot fire callbacks with an entry it no longer
        // shows.
        card.findViewById<View>(id.card_action).setOnClickListener(null)
        card.findViewById<View>(id.card_expand).setOnClickListener(null)
    }

    fun bind(entry: ExpandableFilterEntry) {
        // Every view is set on each bind because holders are reused for different entries.
        card.findViewById<View>(id.card_divider).isVisible = entry.showDivider
        card.findViewById<TextView>(id.card_text).apply {
            text = entry.getText(card.context)
        }
        card.findViewById<TextView>(id.card_header).apply {
            text = entry.header
        }
        card.findViewById<View>(id.card_action).apply {
            // The lambda captures the entry from this bind, so callbacks always receive the entry
            // currently shown.
            setOnClickListener {
                filterAction(entry)
            }
        }
        card.findViewById<View>(id.card_expand).apply {
            setOnClickListener {
                expandAction(entry)
            }
            // The expand control only appears for expandable entries.
            setVisible(entry.isExpandable)
        }
        card.findViewById<View>(id.card_filter_quantity).apply {
            // The quantity badge is hidden at zero, so only active filters show a count.
            setVisible(entry.filterCount > 0)
        }
        card.findViewById<TextView>(id.card_filter_quantity).apply {
            text = entry.filterCount.toString()
        }
    }
}
