/*
 * Sealed set of events for opening a filter sheet by group id and closing it with an optional
 * selection.
 */
package org.lansaza.lib.fontpicker.ui

sealed class FilterSheetEvent {
    data class OnOpenFilterSheet(val filterGroupId: String) : FilterSheetEvent()

    /**
     * Both ids are nullable, so a close event can carry no selection.
     */
    data class OnCloseFilterSheet(
        val selectedFilterGroupId: String?,
        val selectedFilterId: String?
    ) : FilterSheetEvent()
}
