/*
 * Actions the icon picker reports: choosing an icon by its string value, or cancelling.
 */
package org.lansaza.lib.iconpicker.icon.ui

sealed class IconPickerAction {
    data class OnIconSelected(
        val iconValue: String,
    ) : IconPickerAction()

    data object OnCancel : IconPickerAction()
}
