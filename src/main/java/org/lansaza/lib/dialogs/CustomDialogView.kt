/*
 * Builds a vertical dialog body in code. Each add method appends one child below the earlier ones
 * and returns the same view, so chained calls set the order in which texts, fixed-height gaps and
 * buttons appear.
 */
package org.lansaza.lib.dialogs

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.dpToPx

/**
 * A dialog body built line by line: texts, blank lines and buttons, stacked vertically.
 */
class CustomDialogView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        val padding = 24.dpToPx().toInt()
        // The top padding is half the 24 dp side padding, so 12 dp, and the bottom padding is
        // zero.
        setPadding(padding, padding / 2, padding, 0)
    }

    fun addText(@StringRes textRes: Int): CustomDialogView = apply {
        addView(TextView(context).apply { setText(textRes) })
    }

    fun addLineBreak(): CustomDialogView = apply {
        addView(Space(context), LayoutParams(LayoutParams.MATCH_PARENT, 12.dpToPx().toInt()))
    }

    fun addButton(@StringRes textRes: Int, onClick: () -> Unit): CustomDialogView = apply {
        addView(Button(context).apply {
            setText(textRes)
            setOnClickListener { onClick() }
        })
    }
}
