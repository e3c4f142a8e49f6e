package org.lansaza.feature.icons.icomoon.model

import androidx.annotation.Keep

/**
 * One entry of the "icons" array of an icomoon selection JSON: the glyph's tags and its name and
 * character code in the font.
 */
@Keep
data class IcomoonIconData(
    val icon: Icon = Icon(),
    val properties: Properties = Properties(),
) {
    @Keep
    data class Icon(
        val tags: List<String> = emptyList(),
    )

    @Keep
    data class Properties(
        val name: String = "",
        val code: Int = 0,
    )
}
