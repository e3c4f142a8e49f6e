package org.lansaza.lib.extensions

/**
 * Null for null or "", the value otherwise; lets `?:` supply a fallback.
 */
fun String?.nullIfEmpty(): String? = if (this.isNullOrEmpty()) null else this
