/*
 * Returns a fixed list of one sample font group, built in code rather than read from storage or
 * the device.
 */
package org.lansaza.lib.fontpicker.data

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant

/**
 * Sample font groups for the picker's previews: the device's own Roboto family.
 */
object FontPreviewData {
    suspend fun fontGroups(): List<FontGroup> = listOf(
        FontGroup(
            family = "Roboto",
            category = "sans-serif",
            source = FontGroupSource.SYSTEM,
            variants = listOf("Regular", "Bold", "Italic").map {
                FontGroupVariant(it.lowercase(), "file:///system/fonts/Roboto-$it.ttf")
            },
        ),
    )
}
