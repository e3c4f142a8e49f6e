package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PackFile
import resources.R.string as StringResources
import resources.R.drawable

/**
 * Lists backup files; only PackFile items match.
 */
class BackupsFilter(title: String? = null,
customMatchers: List<String> = listOf()) : BaseFilter("backups", title, customMatchers) {
    override fun matchesEntry(
        context: Context,
        entry: LoaderItem,
    ): Boolean = entry is PackFile

    override fun getMenuTitle(context: Context): String? = context.getString(StringResources.loader_menu_backups)

    /**
     * Shown when no backups match, instead of an empty list.
     */
    override fun createEmptyState(context: Context): LoaderEntry? = EmptyListItemEntry(
            drawable.ic_navigation_backups,
            StringResources.loader_no_backups_title,
            StringResources.loader_no_backups_desc,
        )

    companion object {
        // Same string as the name passed to BaseFilter; change both together.
        const val ID = "backups"
    }
}
