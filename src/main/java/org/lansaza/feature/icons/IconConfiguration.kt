package org.lansaza.feature.icons

import android.graphics.Color
import androidx.annotation.Keep

/**
 * How icons are drawn and which ones are listed. categoryId -1 lists every category; colors, when
 * set, replace the source colors in turn.
 */
@Keep
data class IconConfiguration(
    val categoryId: Int = -1,
    val limitVersion: Float = 0f,
    val defaultColor: Int = Color.WHITE,
    val colors: List<Long> = emptyList(),
    val saturation: Float = 1f,
)
