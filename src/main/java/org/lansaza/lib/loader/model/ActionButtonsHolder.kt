/*
 * Builds a header row of action buttons in a LoaderCard, one inflated MaterialButton per item of
 * the entry, and reports a tap by passing that item's id text to the callback given at
 * construction. Both bind and unbind empty the container, so rebinding a recycled card never
 * stacks old buttons on new ones.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import org.lansaza.app.core.R
import org.lansaza.lib.extensions.dp
import org.lansaza.lib.loader.data.ActionHeaderEntry
import org.lansaza.lib.loader.widget.LoaderCard

class ActionButtonsHolder(private val card: LoaderCard, private val onActionClick: (id: String) -> Unit) :
    BaseCardHolder<LoaderCard>(card) {
    override fun unbind() {
        super.unbind()
        card.findViewById<LinearLayout>(R.id.header_action_buttons).removeAllViews()
    }

    fun bind(entry: ActionHeaderEntry) {
        val container = card.findViewById<LinearLayout>(R.id.header_action_buttons)

        container.removeAllViews()

        // An empty button list collapses the row so it takes no space.
        container.visibility = if (entry.buttons.isEmpty()) View.GONE else View.VISIBLE

        entry.buttons.forEachIndexed { itemIndex, item ->
            val itemPos = itemIndex + 1
            val button = LayoutInflater.from(card.context).inflate(R.layout.k_loader_card_button, container, false) as MaterialButton
            val lp = (LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)).apply {
                // Every button gets zero width and the same weight, so they share the row equally;
                // spans of 3 gives each a weight of about 0.333.
                weight = 1f / entry.spans.toFloat()
                // Only the outer edges get a 12dp margin: the first button's start and the last
                // button's end, and a lone button gets both because its position 1 equals the size
                // 1.
                marginStart = (if (itemIndex == 0) 12.dp else 0.dp).toInt()
                marginEnd = (if (itemPos == entry.buttons.size) 12.dp else 0.dp).toInt()
            }
            button.layoutParams = lp

            button.setText(item.getTitleResValue())

            item.getIconResValue()?.apply {
                button.Y(this)
            } ?: run {
                button.V(null)
            }

            button.setOnClickListener {
                onActionClick(item.idText)
            }

            container.addView(button)
        }
    }
}
