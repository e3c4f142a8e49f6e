package org.lansaza.lib.iconpicker.pack.ui

import android.content.Context
import org.lansaza.feature.icons.IconCollection2
import resources.R as AppResources

/**
 * What a filter of the icon pack picker does: the values it offers, which collections a value keeps
 * and how a value orders them. The default value (empty) keeps every collection in its order.
 */
interface IconFilterStrategy {
    fun values(context: Context, packs: List<IconCollection2>): List<IconPackPickerUIFilterValue>

    fun defaultValue(context: Context): IconPackPickerUIFilterValue =
        IconPackPickerUIFilterValue("", context.getString(AppResources.string.font_filter_all))

    fun matches(query: String?, collection: IconCollection2): Boolean = true

    fun compare(key: String?, recent: Set<String>, a: IconCollection2, b: IconCollection2): Int = 0
}
