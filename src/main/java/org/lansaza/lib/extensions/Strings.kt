package org.lansaza.lib.extensions

/**
 * The same as [String.nullIfEmpty], called as a plain function.
 */
fun nullIfEmpty(value: String?): String? = value.nullIfEmpty()
