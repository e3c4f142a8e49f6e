package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.loader.data.ActionHeader
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class HeaderActionsBinder(
    private val card: LoaderCard,
    private val onActionClick: (String) -> Unit
) : CardViewHolder<LoaderCard>(card) {

    override fun unbind() {
        super.unbind()
        card.findViewById<LinearLayout>(R.id.header_action_buttons)!!.removeAllViews()
    }

    fun bindActions(entry: ActionHeader) {
        val layout = card.findViewById<LinearLayout>(R.id.header_action_buttons)
        // Clears buttons from an earlier bind, because the same card is reused for other headers.
        layout!!.removeAllViews()
        // A header with no buttons takes no space at all.
        layout!!.visibility = if (entry.buttons.isEmpty()) View.GONE else View.VISIBLE
        entry.buttons.forEachIndexed { index, button ->
            val inflater = LayoutInflater.from(card.context)
            (inflater.inflate(
                R.layout.k_loader_card_button,
                card.findViewById(R.id.header_action_buttons),
                false
            ) as MaterialButton).apply {
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Each button gets an equal share of the row; with 3 columns each weight is 1/3,
                // so three buttons fill it.
                params.weight = 1f / entry.columns
                // Only the first and last buttons get a 12dp outer margin, so inner buttons sit
                // edge to edge.
                params.marginStart = (if (index == 0) 12.dpToPx() else 0.dpToPx()).toInt()
                params.marginEnd =
                    (if (index + 1 == entry.buttons.size) 12.dpToPx() else 0.dpToPx()).toInt()
                layoutParams = params

                setText(button.titleResource)
                if (button.icon != null) {
                    setIconResource(button.icon)
                } else {
                    setIcon(null)
                }
                setOnClickListener {
                    onActionClick.invoke(button.key)
                }
            }.also {
                card.findViewById<LinearLayout>(R.id.header_action_buttons)
                    !!.addView(it)
            }
        }
    }
}
