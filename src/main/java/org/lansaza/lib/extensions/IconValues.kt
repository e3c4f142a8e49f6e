package org.lansaza.lib.extensions

import android.net.Uri

/**
 * An icon value is "<name>#<svg>": the SVG after the first '#' is stored percent-encoded, so the
 * '#' of its colours doesn't split the value again. This gives the SVG text back.
 */
fun unescape(text: String): String = Uri.decode(text)

/**
 * The decoded SVG of an icon value's part after '#', or null when nothing is left.
 */
fun String.toIconIdOrNull(): String? = unescape(this).trim().takeIf { it.isNotEmpty() }
