/*
 * Lists the user actions the icon picker screen can send, as a sealed hierarchy so a `when` over
 * them can be exhaustive.
 */
package org.lansaza.lib.iconpicker.pack.ui

import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource

sealed class IconPickerEvent {
    data object BackPressed : IconPickerEvent()
    data class ErrorDismiss(val errorId: Long) : IconPickerEvent()
    /**
     * filterId is nullable, so selecting no filter can also be reported.
     */
    data class FilterSelected(val filterId: String?) : IconPickerEvent()
    /**
     * A null filterValue is allowed here alongside a non-null filterId.
     */
    data class FilterValueSelected(
        val filterId: String,
        val filterValue: IconPackPickerUIFilterValue?
    ) : IconPickerEvent()
    data class HelpPressed(val url: String) : IconPickerEvent()
    data class ItemSelected(
        val collectionSource: IconCollectionSource,
        val collectionInfo: IconCollection2
    ) : IconPickerEvent()

    data class SearchTextChange(val text: String) : IconPickerEvent()
}
