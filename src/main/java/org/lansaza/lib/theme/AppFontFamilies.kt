package org.lansaza.lib.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontFamily

/**
 * Unlike AppDims, none of the three families has a default, so each must be passed in.
 */
@Immutable
data class AppFontFamilies(
    val textFontFamily: FontFamily,
    val monoFontFamily: FontFamily,
    val headerFontFamily: FontFamily
)

/** The app's families: the system sans-serif for text and headers, monospace for formulas. */
@Composable
fun rememberAppFonts(): AppFontFamilies = remember {
    AppFontFamilies(
        textFontFamily = FontFamily.SansSerif,
        monoFontFamily = FontFamily.Monospace,
        headerFontFamily = FontFamily.SansSerif,
    )
}
