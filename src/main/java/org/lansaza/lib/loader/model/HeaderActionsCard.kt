/*
 * Builds a row of action buttons for an ActionHeader inside the header_action_buttons container.
 * bind first empties the container, then inflates one MaterialButton per entry button, sizes it by
 * weight from the entry's column count and wires its click to onActionClick with that button's id.
 * unbind empties the container again, so a recycled holder never keeps buttons from an earlier
 * entry.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import bc.R.id
import bc.R.layout
import com.google.android.material.button.MaterialButton
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.loader.data.ActionHeader
import org.lansaza.lib.loader.widget.LoaderCard

/**
 * View Holder for the [ActionHeader]
 *
 * @property card: The inner loader card view
 * @property onActionClick: Callback to be invoke when a button is pressed
 */
class HeaderActionsCard(
    private val card: LoaderCard,
    private val onActionClick: (action: String) -> Unit
) : CardViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        // Removing the child views also drops their click listeners, which capture the previous
        // entry's button ids.
        card.findViewById<LinearLayout>(id.header_action_buttons)!!.removeAllViews()
    }

    fun bind(entry: ActionHeader) {
        // Clean up view
        card.findViewById<LinearLayout>(id.header_action_buttons)!!.let { container ->
            container.removeAllViews()
            // An entry with no buttons hides the whole container, not just an empty row.
            container.isVisible = entry.buttons.isNotEmpty()
            entry.buttons.forEachIndexed { index, button ->
                val btn = LayoutInflater.from(card.context).inflate(
                    layout.k_loader_card_button,
                    card.findViewById<ViewGroup>(id.header_action_buttons),
                    false,
                ) as MaterialButton

                // Width 0 with a weight lets the LinearLayout divide space by weight; columns = 4
                // gives each button a weight of 0.25.
                val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f / entry.columns
                    // Only the outer edges get 12dp: the first button gets a start margin and the
                    // last an end margin, and a single button gets both.
                    marginStart = (if (index == 0) 12.dpToPx() else 0.dpToPx()).toInt()
                    marginEnd = (if (index + 1 == entry.buttons.size) 12.dpToPx() else 0.dpToPx()).toInt()
                }
                btn.layoutParams = layoutParams
                btn.setText(button.titleRes)
                // Buttons without an iconRes get their icon set to null.
                if (button.iconRes != null) {
                    btn.setIconResource(button.iconRes)
                } else {
                    btn.setIcon(null)
                }
                // The click reports the button's string id, not its position.
                btn.setOnClickListener {
                    onActionClick(button.id)
                }
                // Buttons are appended in list order, so index 0 is the leftmost.
                card.findViewById<LinearLayout>(id.header_action_buttons)!!.addView(btn)
            }
        }
    }
}
