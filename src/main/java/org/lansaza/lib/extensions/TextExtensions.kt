package org.lansaza.lib.extensions

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.text.HtmlCompat
import java.text.Normalizer

/**
 * Null for null or "", the value otherwise; lets `?:` supply a fallback.
 */
fun String?.nullIfEmpty(): String? = if (this.isNullOrEmpty()) null else this

fun String?.nullIfBlank(): String? = if (this.isNullOrBlank()) null else this

/**
 * The text as shown to the user: trimmed, null when nothing is left (the caller then shows no line).
 */
fun String.toDisplayText(): String? = trim().nullIfEmpty()

/** The text read as HTML markup (<b>, <i>, <br> ...), as a Spannable that spans can be added to. */
fun String.parseMarkup(): Spannable = SpannableString(HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY))

/** Makes start..end (cut to the text's length) clickable; clicks run [onClick]. */
fun Spannable.addClickSpan(start: Int, end: Int, onClick: () -> Unit): Spannable {
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()
    }, start, end.coerceAtMost(length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

/** The text without accents, for matching a typed query: "Café" gives "Cafe". */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

/** A file name from any text: spaces, '_' and '-' become '_', other non-letters and non-digits are dropped. */
fun String.sanitizeFileName(): String =
    buildString {
        for (c in this@sanitizeFileName) {
            if (c == '_' || c == '-' || c == ' ') append('_') else if (c.isLetterOrDigit()) append(c)
        }
    }
