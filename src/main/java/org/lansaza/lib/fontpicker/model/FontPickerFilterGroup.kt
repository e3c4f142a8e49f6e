/*
 * Groups filters under a string-resource title and resolves a filter by its id.
 */
package org.lansaza.lib.fontpicker.model

import androidx.annotation.StringRes

public data class FontPickerFilterGroup(
    val id: String,
    @StringRes val titleResId: Int,
    val filters: List<FontPickerFilter>,
    val filterDisplayedEntries: Boolean = true,
) {

    public fun findFilter(id: String?): FontPickerFilter {
        // A null or unmatched id falls back to the default filter, and with no default this
        // throws.
        return filters.firstOrNull { it.id == id }
            ?: filters.firstOrNull { it.isDefault }!!
    }
}
