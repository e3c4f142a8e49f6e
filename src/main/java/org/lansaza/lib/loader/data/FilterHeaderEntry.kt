/*
 * Header entry whose title is the fixed string given at construction, whatever the Context, and
 * which exposes its LoaderFilter through getFilter.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import org.lansaza.lib.loader.model.filter.LoaderFilter

class FilterHeaderEntry(
    private val title: String,
    private val filter: LoaderFilter
) : LoaderItemBase() {
    override fun resolveTitle(context: Context): String = title

    fun getFilter(): LoaderFilter = filter
}
