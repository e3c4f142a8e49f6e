package org.lansaza.lib.loader.data

import android.content.Context
import org.lansaza.lib.loader.model.filter.PresetFilter

/**
 * A list entry with a fixed title that carries a PresetFilter.
 */
class FilterEntry(
    private val title: String,
    val filter: PresetFilter
) : LoaderItemBase() {

    override fun resolveTitle(context: Context): String {
        return title
    }
}
