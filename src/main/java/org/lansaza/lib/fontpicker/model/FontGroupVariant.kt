/*
 * Holds one font variant: its name, such as "regular", and its file uri.
 */
package org.lansaza.lib.fontpicker.model

public data class FontGroupVariant(
    val name: String,
    val uri: String,
)
