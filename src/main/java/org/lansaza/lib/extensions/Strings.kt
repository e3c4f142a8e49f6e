package org.lansaza.lib.extensions

/**
 * The same as [String.nullIfEmpty], called as a plain function.
 */
fun nullIfEmpty(value: String?): String? = value.nullIfEmpty()

/**
 * The start every setting key under this section prefix carries ("text" -> "text_"), or null when
 * there is no prefix.
 */
fun String.keyPrefix(): String? = if (isEmpty()) null else "${this}_"
