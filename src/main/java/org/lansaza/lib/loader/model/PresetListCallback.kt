package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.model.filter.LoaderFilter

/**
 * What the loader cards report to the screen that shows them (PresetListAdapter's actions).
 * LoaderListener is its other name. The spaces screen answers only the space cards.
 */
interface PresetListCallback {

    /** A preset was picked (or its open action chosen). */
    fun onPresetOpened(entry: BasePresetData) {}

    fun showDeleteDialog(entry: BasePresetData) {}

    fun isEntryPinned(entry: BasePresetData): Boolean = false

    fun toggleEntryPinned(entry: BasePresetData) {}

    /** A pack card was clicked. */
    fun onPackSelected(pack: BaseItem) {}

    fun openPackSettings(pack: ProviderPack) {}

    fun onPackUninstalled(pack: ProviderPack) {}

    /** A locked item (or the ads card) asks for the paid state. */
    fun onLoadStateChanged(loaderState: ListItem?) {}

    fun onFilterSelected(filter: LoaderFilter) {}

    fun onFilterChanged(feature: PresetFeatureEnum?) {}

    fun onRefresh() {}

    /** A header action button: LoaderFilter.CREATE_PRESET or IMPORT_PRESET. */
    fun onAction(action: String) {}

    fun openSpace(spaceIdUri: String) {}

    fun openSpacesPicker(spaceId: String?) {}

    /** Space cards (the spaces screen): pick, edit, delete, open its loader. */
    fun onPropertyChanged(entry: ActiveSpaceEntry) {}

    fun onStyleChanged(entry: ActiveSpaceEntry) {}

    fun onSortChanged(entry: ActiveSpaceEntry) {}

    fun onOptionChanged(entry: ActiveSpaceEntry) {}
}
