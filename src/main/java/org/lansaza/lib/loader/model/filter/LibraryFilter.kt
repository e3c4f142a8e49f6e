package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.config.AppSettings
import org.lansaza.config.PermissionRegistry
import org.lansaza.config.PermissionRequest
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.LoaderEntry
import org.lansaza.lib.loader.data.LoaderItem
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.data.PresetFileEntry
import org.lansaza.lib.loader.data.PresetPack
import resources.R.string as StringResources
import resources.R.drawable

class LibraryFilter(
    title: String? = null,
    customMatchers: List<String> = listOf(),
) : BaseFilter("library", title, customMatchers) {
    /**
     * Library content sits in shared storage, so this section requires the storage permission.
     */
    override val settings: PermissionRequest = PermissionRegistry.storagePermission
    override val isHighlighted: Boolean = false

    override fun matchesEntry(
        context: Context,
        entry: LoaderItem,
    ): Boolean = entry is PresetFileEntry || entry is PresetPack

    override fun getMenuTitle(context: Context): String? = context.getString(StringResources.loader_menu_library)

    /**
     * With no storage folder resolved, the user is asked to pick one rather than told the library
     * is empty. This is because nothing can be listed until a folder is chosen.
     */
    override fun createEmptyState(context: Context): LoaderEntry {
        val storage = AppSettings.NORMALIZER.normalize(context).resolveStorage()
        return if (storage != null) {
            EmptyListItemEntry(
                drawable.ic_folder,
                StringResources.loader_no_local_widgets_title,
                StringResources.loader_no_local_widgets_desc,
            )
        } else {
            PickStorageEntry(
                StringResources.action_pick_folder,
                StringResources.storage_picker_desc,
            )
        }
    }

    companion object {
        /**
         * Same string as the name passed to BaseFilter; change both together.
         */
        const val ID = "library"
    }
}
