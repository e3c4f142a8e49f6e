package org.lansaza.lib.extensions

import android.net.Uri

/**
 * URI-encodes the text so it can sit after a "#" in a value.
 */
fun String.encode(): String = Uri.encode(this)

/**
 * Reverses [encode].
 */
fun String.decode(): String = Uri.decode(this)
