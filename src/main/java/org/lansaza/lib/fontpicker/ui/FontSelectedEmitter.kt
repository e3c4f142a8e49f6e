/*
 * Calls r on sheet, then passes a Selected query's variant tag and family name to onSelect as a
 * Variant. If either is null, nothing is reported.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.material.he_2

internal suspend fun fontSelectedEmitter(
    sheet: he_2,
    query: FontSearchQuery,
    onSelect: (FontGroupSelection) -> Unit,
) {
    sheet.r()
    val it = query as FontSearchQuery.Selected
    val familyName = it.familyName
    if (familyName == null) {
        return
    }
    val variantTag = (query as FontSearchQuery.Selected).variantTag
    if (variantTag == null) {
        return
    }
    onSelect(FontGroupSelection.Variant(variantTag, familyName))
}
