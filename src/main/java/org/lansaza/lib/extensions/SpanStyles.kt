package org.lansaza.lib.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/** The text as a Spannable that spans can be set on. */
fun asSpannable(text: CharSequence): Spannable = SpannableString(text)

/** Sets the bold style over [start, end) of [text] and returns it. */
fun styleRange(text: Spannable, start: Int, end: Int): Spannable {
    text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return text
}
