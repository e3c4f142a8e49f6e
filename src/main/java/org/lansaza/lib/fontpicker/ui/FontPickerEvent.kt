/*
 * Sealed hierarchy of user actions the font picker UI emits, so a `when` over them can be
 * exhaustive without an else branch.
 */
package org.lansaza.lib.fontpicker.ui

import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupVariant

sealed class FontPickerEvent {
    data class OnFontVariantSelected(
        val fontGroup: FontGroup,
        val fontGroupVariant: FontGroupVariant
    ) : FontPickerEvent()

    data class OnFilterSelected(
        val filterGroupId: String,
        val filterId: String
    ) : FontPickerEvent()

    /**
     * eventId defaults to null, so repeated presses built with no argument are equal data-class
     * instances.
     */
    data class OnBackPressed(val eventId: Int? = null) : FontPickerEvent()

    data class OnImportFont(val eventId: Int? = null) : FontPickerEvent()

    data class OnErrorDismiss(val errorId: Long) : FontPickerEvent()

    data class OnFontGroupSelected(val fontGroupId: String) : FontPickerEvent()

    /**
     * Null text is allowed alongside an empty string.
     */
    data class OnSearchTextChanged(val text: String?) : FontPickerEvent()
}
