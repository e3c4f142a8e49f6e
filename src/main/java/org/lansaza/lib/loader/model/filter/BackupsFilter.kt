/*
 * Defines the backups section filter: it takes the sorter and matchers, uses "backups" as the
 * filter name and keeps the create/import header from BaseFilter.
 */
package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.DirectoryFile
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.ListItem
import resources.R.string as StringResources
import resources.R.drawable

/**
 * Lists backup files; only DirectoryFile items (the autosave folder's files) match.
 */
class BackupsFilter(customSorter: String? = null,
customMatchers: List<String> = listOf()) : BaseFilter("backups", customSorter, customMatchers) {
    override fun matches(
        context: Context,
        entry: BaseItem,
    ): Boolean = entry is DirectoryFile

    /**
     * The title comes from the loader_menu_backups string resource.
     */
    override fun getTitle(context: Context): String? = context.getString(StringResources.loader_menu_backups)

    /**
     * A new empty-state entry is built on each call, using the backups icon and the no-backups
     * title and description.
     */
    override fun getEmptyState(context: Context): ListItem? = EmptyListItemEntry(
            drawable.ic_navigation_backups,
            StringResources.loader_no_backups_title,
            StringResources.loader_no_backups_desc,
        )

    companion object {
        // Same value as the name passed to BaseFilter.
        const val ID = "backups"
    }
}
