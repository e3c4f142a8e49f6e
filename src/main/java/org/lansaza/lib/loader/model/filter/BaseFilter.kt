package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.ActionHeader
import org.lansaza.lib.loader.data.LoaderEntry
import resources.R.string as StringResources
import resources.R.drawable

/**
 * Base for user-facing preset sections: collapsible, visible by default, and headed by create and
 * import actions.
 */
abstract class BaseFilter(name: String, title: String? = null, customMatchers: List<String> = listOf()) : PresetFilter(
        name,
        title,
        customMatchers,
    ) {
    override val isCollapsible: Boolean = true
    override val isVisibleByDefault: Boolean = true

    @androidx.annotation.i_2
    override fun createActions(context: Context): LoaderEntry? = ActionHeader(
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
