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

/**
 * The key a flow is stored under for this id as written in a touch action ("  F1a2b3 " ->
 * "F1a2b3"), or null when nothing is left.
 */
fun String.toFlowKey(): String? = trim().nullIfEmpty()

/** This path and [name] joined by one slash; a null or empty path gives [name] alone. */
fun String?.joinPath(name: String): String =
    if (isNullOrEmpty()) name else "${removeSuffix("/")}/${name.removePrefix("/")}"
