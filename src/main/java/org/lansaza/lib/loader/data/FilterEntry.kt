package org.lansaza.lib.loader.data

import android.content.Context
import org.lansaza.lib.loader.model.filter.LoaderFilter

/**
 * A list entry with a fixed title that carries a LoaderFilter.
 */
class FilterEntry(
    private val title: String,
    val filter: LoaderFilter
) : LoaderItemBase() {

    override fun resolveTitle(context: Context): String {
        return title
    }
}
