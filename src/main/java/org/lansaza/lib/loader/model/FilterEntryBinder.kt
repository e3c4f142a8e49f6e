package org.lansaza.lib.loader.model

import android.view.View
import android.widget.TextView
import org.lansaza.lib.extensions.fadeInOrOut
import org.lansaza.lib.loader.data.MessageItem
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class FilterEntryBinder(
    private val card: LoaderCard,
    val filterAction: (MessageItem) -> Unit,
    val expandAction: (MessageItem) -> Unit,
) : CardViewHolder<LoaderCard>(card) {

    /**
     * Clears both listeners so a recycled card never fires them with the entry it showed before.
     */
    override fun unbind() {
        super.unbind()
        card.findViewById<View>(R.id.card_action)
            !!.setOnClickListener(null)
        card.findViewById<View>(R.id.card_expand)
            !!.setOnClickListener(null)
    }

    fun bindEntry(entry: MessageItem) {

        // The divider only shows for enabled entries.
        card.findViewById<View>(R.id.card_divider)!!.visibility =
            if (entry.isEnabled) View.VISIBLE else View.GONE
        card.findViewById<TextView>(R.id.card_text)
            !!.text = entry.resolveTitle(card.context)
        card.findViewById<TextView>(R.id.card_header)
            !!.text = entry.title

        card.findViewById<View>(R.id.card_action)
            !!.setOnClickListener { filterAction(entry) }

        card.findViewById<View>(R.id.card_expand).also {
            it!!.setOnClickListener { expandAction(entry) }
        }!!.fadeInOrOut(entry.isVisible)
        // The count badge shows only for a positive order; zero hides it.
        card.findViewById<View>(R.id.card_filter_quantity)
            !!.fadeInOrOut(entry.order > 0)
        card.findViewById<TextView>(R.id.card_filter_quantity)
            !!.text = entry.order.toString()
    }
}
