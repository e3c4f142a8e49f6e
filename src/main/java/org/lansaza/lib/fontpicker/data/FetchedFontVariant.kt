/*
 * Records one font variant fetch by name, with a success flag, an optional file and an optional
 * error.
 */
package org.lansaza.lib.fontpicker.data

import java.io.File

data class FetchedFontVariant(
    val success: Boolean,
    val name: String,
    val file: File?,
    val throwable: Throwable?,
)
