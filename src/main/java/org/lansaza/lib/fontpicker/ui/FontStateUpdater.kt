/*
 * Casts the query to Text, stores its text in state, then calls w on sheet.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.he_2
import androidx.compose.runtime.b5_2

internal suspend fun fontStateUpdater(
    it: FontSearchQuery,
    sheet: he_2,
    state: b5_2<String>,
) {
    setTextState(state, (it as FontSearchQuery.Text).text)
    sheet.w()
}
