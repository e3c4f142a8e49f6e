/*
 * Builds dialog content as a vertical list of text, spacers and a radio group, using chained
 * calls. Text views and spacers are added to the layout at once. Radio buttons are only collected
 * until buildGroup places them all in one group, at the position reached by then. So buildGroup
 * must come after every addRadioButton call. The checked button's id, which equals its index, is
 * kept in selectedRadioButton.
 */
package org.lansaza.lib.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.addClickSpan
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.parseMarkup

/**
 * Class to display custom radio options in dialogs, this shows one or more radio buttons
 * with both description and title, users can also insert other content, like
 * text and spacers.
 */
class RadioOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val radioButtons = ArrayList<RadioButton>()
    /**
     * Holds the id of the checked button, and ids equal indices in radioButtons. It starts at 0 to
     * match the first button, which is checked by default.
     */
    var selectedRadioButton = 0

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        setPadding(0.dpToPx().toInt(), 16.dpToPx().toInt(), 0.dpToPx().toInt(), 16.dpToPx().toInt())
    }

    private fun addTextView(): TextView {
        // Every text view gets 24dp side padding, matching the radio group, so the content lines
        // up.
        return TextView(context, null, android.R.style.TextAppearance_Theme_Dialog).apply {
            setPadding(24.dpToPx().toInt(), 0, 24.dpToPx().toInt(), 0)
        }.also {
            addView(it, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
    }

    fun buildGroup(): RadioOptionsView {
        RadioGroup(context).apply {
            orientation = VERTICAL
            setOnCheckedChangeListener { _, checkedId ->
                selectedRadioButton = checkedId
            }
            setPadding(24.dpToPx().toInt(), 0, 24.dpToPx().toInt(), 0)
            // Adds buttons in the order they were added; buttons added after this call never
            // appear in the group.
            radioButtons.forEach { addView(it, LayoutParams(WRAP_CONTENT, WRAP_CONTENT)) }
            this@RadioOptionsView.addView(this, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        }
        return this
    }

    fun addClickableText(@StringRes textRes: Int, click: () -> Unit): RadioOptionsView {
        addTextView().apply {
            val text = context.getString(textRes)
            setText(
                text.parseMarkup().addClickSpan(0, text.length) { click() }
            )
            setOnClickListener { click() }
        }
        return this
    }

    @SuppressLint("SetTextI18n")
    fun addRadioButton(title: String, description: String): RadioOptionsView {
        RadioButton(context, null, android.R.attr.radioButtonStyle).apply {
            text = Html.fromHtml("$description <b>$title<b>")
            // Only the first button added starts checked. Its id is its index, so the second
            // button gets id 1.
            isChecked = radioButtons.size == 0
            id = radioButtons.size
        }.also {
            radioButtons.add(it)
        }
        return this
    }

    fun addSpacer(): RadioOptionsView = apply {
        View(context).also {
            // Adds a fixed 16dp by 16dp empty view as vertical space.
            addView(it, LayoutParams(16.dpToPx().toInt(), 16.dpToPx().toInt()))
        }
    }

    fun setTextResource(@StringRes textRes: Int): RadioOptionsView {
        // Each call appends a new text view rather than replacing earlier text.
        addTextView().setText(textRes)
        return this
    }

}
