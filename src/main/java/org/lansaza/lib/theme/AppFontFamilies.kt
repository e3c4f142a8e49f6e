package org.lansaza.lib.theme

import androidx.compose.runtime.w2_2
import androidx.compose.ui.text.font.FontFamily

/**
 * Unlike AppDims, none of the three families has a default, so each must be passed in.
 */
@w2_2
data class AppFontFamilies(
    val textFontFamily: FontFamily,
    val monoFontFamily: FontFamily,
    val headerFontFamily: FontFamily
)
