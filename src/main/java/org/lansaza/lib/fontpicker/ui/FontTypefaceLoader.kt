package org.lansaza.lib.fontpicker.ui

import androidx.compose.runtime.b5_2
import androidx.compose.ui.text.font.m_2
import androidx.compose.ui.text.font.y_2
import org.lansaza.lib.fontpicker.provider.FontProvider

/**
 * Load typeface for the font family, and when available clear loading and update state fontFamily
 */
internal suspend fun fontTypefaceLoader(
    provider: FontProvider,
    name: String,
    loading: b5_2<Boolean>,
    fontFamily: b5_2<y_2>,
) {
    // A failed Result becomes null here, so loading errors are dropped rather than thrown.
    val typeface = provider.loadTypeface(name).getOrNull()
    // On failure loading stays true and fontFamily keeps its old value.
    if (typeface == null) {
        return
    }
    // loading is cleared before fontFamily is set, so for a moment loading is false while the old
    // family is still shown.
    setBooleanValue(loading, false)
    setFontValue(fontFamily, m_2.a(typeface))
}
