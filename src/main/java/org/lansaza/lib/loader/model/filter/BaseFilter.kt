/*
 * Shared base for the filters that take a sorter and a list of matchers. It passes both, with the
 * name, to LoaderFilter and gives each subclass the same header with create and import buttons.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.ActionHeader
import org.lansaza.lib.loader.data.ListItem
import resources.R.string as StringResources
import resources.R.drawable

abstract class BaseFilter(name: String, customSorter: String? = null, customMatchers: List<String> = listOf()) : LoaderFilter(
        name,
        customSorter,
        customMatchers,
    ) {
    /**
     * Both flags are fixed to true and are not constructor parameters.
     */
    val isCollapsible: Boolean = true
    val isVisibleByDefault: Boolean = true

    /**
     * Each call builds a new header. The string keys "create_preset" and "import_preset" tell the
     * two buttons apart.
     */
    override fun getPlaceholder(context: Context): ListItem? = ActionHeader(
        listOf(
            ActionHeader.ActionHeaderEntryButton(
                "create_preset",
                StringResources.loader_action_create,
                drawable.ic_add,
            ),
            ActionHeader.ActionHeaderEntryButton(
                "import_preset",
                StringResources.loader_action_import,
                drawable.ic_import,
            ),
        ),
    )
}
