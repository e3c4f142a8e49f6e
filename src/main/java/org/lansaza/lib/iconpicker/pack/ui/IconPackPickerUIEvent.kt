/*
 * Events the icon pack picker emits: a selected collection with its source and URI, a cancel, or
 * an error message.
 */
package org.lansaza.lib.iconpicker.pack.ui

import org.lansaza.feature.icons.IconCollectionSource

sealed class IconPackPickerUIEvent {
    data class OnCollectionSelected(val source: IconCollectionSource, val uri: String) : IconPackPickerUIEvent()
    data object OnCancel : IconPackPickerUIEvent()
    data class OnError(val error: String) : IconPackPickerUIEvent()
}
