/*
 * Wraps the text in a SpannableString and applies theme-resolved colours across its whole length,
 * with the shouldStyle flag choosing which colours are used.
 */
package org.lansaza.lib.extensions

import android.content.Context
import android.text.SpannableString
import theme.R

/**
 * Convert text to Spannable text
 */
fun CharSequence.toStyledText(context: Context, shouldStyle: Boolean = false): SpannableString {
    val text = SpannableString(this)
    if (shouldStyle) {
        text.setForegroundColor(context.resolveColor(R.attr.errorTextColor), 0, length)
        text.setTextColor(context.resolveColor(R.attr.titleTextColor), 0, length)
    } else {
        text.setTextColor(context.resolveColor(R.attr.errorTextColor), 0, length)
    }

    return text
}
