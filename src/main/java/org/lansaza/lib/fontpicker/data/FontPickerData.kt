package org.lansaza.lib.fontpicker.data

/**
 * What the font picker reads for one space: the fonts it can list and the filters over them.
 */
interface FontPickerData {
    val filters: FontFilters
    val repository: FontDataSource
}
