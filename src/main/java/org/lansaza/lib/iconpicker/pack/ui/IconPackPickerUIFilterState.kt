/*
 * One filter's id, title string resource and kind; selection and options default to null.
 */
package org.lansaza.lib.iconpicker.pack.ui

import androidx.annotation.StringRes

data class IconPackPickerUIFilterState(
    val id: String,
    @param:StringRes val titleResId: Int,
    val filter: IconFilter,
    val selection: IconPackPickerUIFilterValue? = null,
    val options: List<IconPackPickerUIFilterValue>? = null,
)
