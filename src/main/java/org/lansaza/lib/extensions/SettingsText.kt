package org.lansaza.lib.extensions

import android.content.Context
import android.text.SpannableString
import android.text.util.Linkify

/**
 * The text when it holds something besides blanks, else null (status messages: empty means none).
 */
fun takeIfValid(text: String?): String? = text?.takeIf { it.isNotBlank() }

/**
 * The text with its web addresses made into links.
 */
fun String.linkify(context: Context): CharSequence =
    SpannableString(this).also { Linkify.addLinks(it, Linkify.WEB_URLS) }

/**
 * Runs of spaces become one space, and the ends are trimmed.
 */
fun String.collapseSpaces(): String = replace(" +".toRegex(), " ").trim()

/**
 * Each word lowercased with its first letter in upper case ("clear SKY" -> "Clear Sky"); empty stays empty.
 */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }
