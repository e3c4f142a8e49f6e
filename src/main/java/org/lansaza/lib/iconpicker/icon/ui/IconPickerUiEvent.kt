package org.lansaza.lib.iconpicker.icon.ui

/**
 * Sealed class representing all possible UI events in the icon picker screen.
 */
public sealed class IconPickerUiEvent {

    /**
     * Search text input has changed
     */
    public data class SearchTextChange(val text: String) : IconPickerUiEvent()

    /**
     * Toggle settings panel visibility
     */
    public data class ToggleSettings(val show: Boolean) : IconPickerUiEvent()

    /**
     * Toggle label visibility in icons
     */
    public data class ToggleShowLabels(val show: Boolean) : IconPickerUiEvent()

    /**
     * Toggle compact view mode
     */
    public data class ToggleCompactView(val compact: Boolean) : IconPickerUiEvent()

    /**
     * Item selected by user
     */
    public data class ItemSelected(val itemId: String, val itemData: String?) : IconPickerUiEvent()

    /**
     * Copy an item ID
     */
    public data class CopyItemId(val itemId: String) : IconPickerUiEvent()

    /**
     * Dismiss an error
     */
    public data class ErrorDismiss(val errorId: Long) : IconPickerUiEvent()

    /**
     * Back button pressed
     */
    public data object BackPressed : IconPickerUiEvent()

}
