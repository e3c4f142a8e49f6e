package org.lansaza.lib.iconpicker.icon.ui

/**
 * Represents the result of an icon picker operation.
 */
public sealed class IconPickerResult {

    /**
     * Result containing the selected icon value.
     */
    public data class OnIconSelected(val iconValue: String) : IconPickerResult()

    /**
     * Result indicating the user cancelled without selecting an icon.
     */
    public data object OnCancel : IconPickerResult()

    /**
     * Result asking the host to reload the collection.
     */
    public data object OnRefreshRequested : IconPickerResult()

}
