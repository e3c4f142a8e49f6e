/*
 * Shows a header entry's actions as a row of buttons inside a card's linear container and reports
 * the tapped action's key to the supplied callback. bind clears the container, hides it when there
 * are no actions and inflates one button per action; unbind clears it again, so a reused card
 * keeps no buttons from an earlier entry.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import org.lansaza.app.resources.R.layout as LayoutIds
import org.lansaza.app.resources.R.id as ViewIds
import org.lansaza.lib.extensions.dp
import org.lansaza.lib.loader.data.HeaderEntry
import org.lansaza.lib.loader.widget.LoaderCard

class ActionButtonsCardHolder(
    card: LoaderCard,
    private val onActionClick: (String) -> Unit,
) : LoaderCardHolder<LoaderCard>(card) {
    override fun unbind() {
        super.unbind()
        itemView.findViewById<LinearLayout>(ViewIds.header_action_buttons).removeAllViews()
    }

    fun bind(entry: HeaderEntry) {
        val actionButtons: LinearLayout =
            itemView.findViewById<LinearLayout>(ViewIds.header_action_buttons).apply {
                // Clearing first keeps a rebind from stacking new buttons after the old ones.
                removeAllViews()
                isVisible = entry.actions.isNotEmpty()
            }

        entry.actions.forEachIndexed { index, action ->
            val actionButton =
                LayoutInflater.from(itemView.context).inflate(
                    LayoutIds.k_loader_card_button,
                    actionButtons,
                    false,
                ) as MaterialButton
            // Zero width with the same weight on every button splits the row evenly, so with three
            // actions each button gets a third.
            actionButton.layoutParams =
                LinearLayout
                    .LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f / entry.weight(),
                    ).apply {
                        // Only the outer edges get 12dp: with three actions, index 0 gets the
                        // start margin and index 2 the end margin, and a single action gets both.
                        marginStart = (if (index == 0) 12.dp() else 0.dp()).toInt()
                        marginEnd = (if (index + 1 == entry.actions.size) 12.dp() else 0.dp()).toInt()
                    }
            actionButton.text = action.label
            action.icon?.let {
                actionButton.Y(it)
            } ?: actionButton.V(null)
            actionButton.setOnClickListener {
                onActionClick(action.key)
            }
            actionButtons.addView(actionButton)
        }
    }
}
