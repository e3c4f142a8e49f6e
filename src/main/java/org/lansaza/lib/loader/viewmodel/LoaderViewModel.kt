/*
 * Builds the state behind a preset loader screen and keeps it in LiveData for the UI to observe.
 * The filter history is a stack: pushFilter adds to it, popFilter removes from it, and the top
 * filter is saved so restoreFilter can rebuild it later. loadVariant scans content packs into
 * packs. loadSections turns packs and the active filter into a flat list of items, plus a DiffUtil
 * result computed against the list it published before. Pinned, recent and filter-visibility
 * changes are only written to LoaderPresetSettings; the matching LiveData is refreshed by the
 * collector that observeLoaderState starts.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.JsonObject
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.LinkedList
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.PresetScanner
import org.lansaza.lib.loader.VariantLoader
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.BaseItem
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.data.FeaturedPackEntry
import org.lansaza.lib.loader.data.FilterHeaderEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.LoaderPlaceholderEntry
import org.lansaza.lib.loader.data.MessageItem
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PresetVersion
import org.lansaza.lib.loader.model.EntryDiffCallback
import org.lansaza.lib.loader.model.filter.BaseFilter
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.FeaturedFilter
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.serialization.JsonSerializer
import org.lansaza.lib.serialization.getArrayProperty
import org.lansaza.lib.serialization.getStringProperty
import resources.R as AppResources

@HiltViewModel
class LoaderViewModel @Inject constructor(
    application: Application,
    private val remoteConfig: RemoteConfig
) : AndroidViewModel(application) {

    /**
     * Handles to the running scan and section build, so a new request can cancel the one still
     * running before it replaces it.
     */
    private var presetJob: Job? = null
    private var sectionsJob: Job? = null

    val loader: LoaderPresetSettings by lazy {
        LoaderPresetSettings.get(application)
    }

    val pinnedUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(hashSetOf())
    val recentUris: MutableLiveData<HashSet<Uri>> = MutableLiveData(hashSetOf())
    val packs = MutableLiveData<List<ContentPack>>(emptyList())
    val filtersVisible = MutableLiveData(true)
    /**
     * The DiffUtil result is paired with the list it was computed for, so observers get both in a
     * single update.
     */
    val sectionsState = MutableLiveData<Pair<DiffUtil.DiffResult?, List<ListItem>>>(null to emptyList())
    /**
     * The filter history; its last element is the active filter. The history starts with one
     * ExploreFilter, and popFilter never removes the last remaining entry.
     */
    var filterHistory: MutableLiveData<List<LoaderFilter>> = MutableLiveData(listOf<LoaderFilter>(ExploreFilter()))

    /**
     * Both helpers delegate to the filter: filterAndSort filters and orders the items, while
     * filterEntries only filters them. loadSections usually runs filterAsync first and then passes
     * a non-empty result to filterItems.
     */
    private fun <T : BaseItem> filterItems(list: List<T>, context: Context, filter: LoaderFilter): List<T> {
        return filter.filterAndSort(context, list)
    }

    private suspend fun <T : BaseItem> filterAsync(
        list: List<T>,
        context: Context,
        filter: LoaderFilter
    ): List<T> {
        return filter.filterEntries(context, list)
    }

    /**
     * Rebuilds a filter from its saved JSON. If json is null, there is no custom sorter and the
     * matcher list is empty. If LoaderFilter.create returns something other than a BaseFilter, the
     * result is null.
     */
    private fun parseFilter(filterName: String, json: String?): BaseFilter? {
        val jsonObject = json?.let { JsonSerializer.gson.fromJson(it, JsonObject::class.java) }
        val customSorter = jsonObject?.getStringProperty("custom_sorter")
        val customMatchers = jsonObject?.getArrayProperty("custom_matchers")?.map {
            it.asString
        } ?: emptyList()

        val filter = LoaderFilter.create(filterName, customSorter, customMatchers)
        return filter as? BaseFilter
    }

    private fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return getApplication<Application>().getString(resId, *formatArgs)
    }

    /**
     * Runs on Main because it sets filterHistory.value. With keepHistory false, the history is
     * replaced by a list holding only this filter.
     */
    fun pushFilter(filter: LoaderFilter, keepHistory: Boolean = true) = viewModelScope.launch(Dispatchers.Main) {
        val newFilters = LinkedList<LoaderFilter>()
        if (keepHistory) {
            filterHistory.value?.also {
                newFilters.addAll(it)
            }
        }
        newFilters.add(filter)
        filterHistory.value = newFilters
        // Only BaseFilter instances are saved. The stored name becomes the default for
        // restoreFilter, and the JSON goes under "filter_<name>", the same key restoreFilter
        // reads.
        viewModelScope.launch(Dispatchers.IO) {
            if (filter is BaseFilter) {
                loader.write(LoaderPresetSettings.lastMainFilterKey, filter.getFilterName())
                loader.write(stringPreferencesKey("filter_${filter.getFilterName()}"), filter.toJson())
            }
        }
    }

    /**
     * Sets LiveData.value directly, so it must be called on the main thread. It returns the
     * removed filter, or null when the history has one entry or fewer. A single-entry history is
     * left unchanged.
     */
    fun popFilter(): LoaderFilter? {
        val newFilters = LinkedList<LoaderFilter>()
        filterHistory.value?.also {
            newFilters.addAll(it)
        }
        return if (newFilters.size > 1) {
            val filter = newFilters.pollLast()
            if (filter != null) {
                filterHistory.value = newFilters
                filter
            } else null
        } else null
    }

    /**
     * Cancels a scan that is still running, so only the latest variant's result can be published
     * to packs.
     */
    fun loadVariant(presetVariant: PresetVariant, includeBackups: Boolean, sdRootDocument: DocumentFile?) {
        presetJob?.also {
            if(it.isActive) {
                it.cancel()
            }
        }
        presetJob = viewModelScope.launch(Dispatchers.IO) {
            val context = getApplication<Application>()

            val scannedPacks = PresetScanner(context, presetVariant, remoteConfig, includeBackups, sdRootDocument = sdRootDocument).scanPacks()

            // If packs haven't changed, do nothing
            packs.value?.also {
                if (it.size == scannedPacks.size) {
                    it.map { it.uri }.toSet().also { uriSet ->
                        if (uriSet == scannedPacks.map { it.uri }.toSet()) {
                            return@launch
                        }
                    }
                }
            }

            // If packs have changed, refresh their presets
            scannedPacks.forEach { pack ->
                pack.refreshPresets(context, object : BasePresetData.PresetFilter {
                    // Keeps a preset when its lowercased name, with a trailing ".zip" removed,
                    // ends with the variant's extension. For example, with an extension of "abc",
                    // the name "Song.ABC.zip" becomes "song.abc" and is accepted.
                    override fun accepts(name: String): Boolean {
                        val nameLc = name.lowercase()
                            .removeSuffix(".zip")
                        return nameLc.endsWith(presetVariant.fileExtension)
                    }
                })
            }

            // Finally, update live data so the UI can update
            launch(Dispatchers.Main) {
                packs.value = scannedPacks
            }
        }
    }

    /**
     * The filter name is chosen in this order: the argument, then the last saved main filter, then
     * "explore". If parseFilter returns null, the history is left unchanged; otherwise the history
     * is reset to this one filter.
     */
    fun restoreFilter(lastFilterName: String?) = viewModelScope.launch(Dispatchers.IO) {
        val filterName = lastFilterName ?: loader.read(LoaderPresetSettings.lastMainFilterKey) ?: "explore"
        val json = loader.read(stringPreferencesKey("filter_$filterName"))
        parseFilter(filterName, json)?.also { filter ->
            pushFilter(filter, keepHistory = false)
        }
    }

    /**
     * A URI that is already pinned is removed; otherwise it is added at the front. Only the first
     * 100 entries are written. This changes the settings store only, because pinnedUris is
     * assigned solely in observeLoaderState.
     */
    fun togglePinnedUri(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        val tempUris = pinnedUris.value.orEmpty().toMutableList()
        if (tempUris.contains(uri)) {
            tempUris.remove(uri)
        } else {
            tempUris.add(0, uri)
        }
        loader.write(LoaderPresetSettings.faveListKey, tempUris.map {
            it.toString()
        }.take(100).toSet())
    }

    /**
     * The new URI is put at the front, and the first 100 are saved as a set, so a URI already in
     * the list is not stored twice.
     */
    fun addRecentUri(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        val tempUris = recentUris.value.orEmpty().toMutableList()
        tempUris.add(0, uri)
        loader.write(LoaderPresetSettings.recentListKey, tempUris.map {
            it.toString()
        }.take(100).toSet())
    }

    /**
     * A null current value counts as visible, so the first toggle saves false.
     */
    fun toggleFiltersVisible() = viewModelScope.launch(Dispatchers.IO) {
        val currentValue = filtersVisible.value ?: true
        loader.write(LoaderPresetSettings.showDiscoverKey, !currentValue)
    }

    /**
     * Collects settings on IO for as long as the view model lives. Each emission is moved to Main,
     * because these LiveData values are set directly.
     */
    fun observeLoaderState() = viewModelScope.launch(Dispatchers.IO) {
        loader.observeSettings().collect { state ->
            viewModelScope.launch(Dispatchers.Main) {
                filtersVisible.value = state.shouldShowDiscoverSection
                recentUris.value = state.recentUriList
                pinnedUris.value = state.faveUriSet
            }
        }
    }

    /**
     * Items are appended in a fixed order: placeholder, current space, featured packs, installed
     * packs with their count message, search matches, item-count message, presets, and finally the
     * empty state. A build that is still running is cancelled, so only the latest call publishes.
     */
    fun loadSections(contentPacks: List<ContentPack>, filter: LoaderFilter, variant: PresetVariant, activeSpace: PresetSpace?, showAllPacks: Boolean, shouldShowRecentSection: Boolean, loaderOnlyMode: Boolean) {
        sectionsJob?.also {
            if(it.isActive) it.cancel()
        }
        sectionsJob = viewModelScope.launch(Dispatchers.Default) {
            val context = getApplication<Application>()
            val entries = mutableListOf<ListItem>()

            // Null when nothing matches or the filter reports it is not available. FeaturedEntry
            // items are dropped before sorting.
            val installedPacks = filterAsync(
                contentPacks,
                context,
                filter
            ).takeIf { it.isNotEmpty() && filter.isAvailable() }
                ?.let {
                    filterItems(
                        it.filter { entry ->
                            entry !is FeaturedEntry
                        },
                        context,
                        filter
                    )
                }

            val presetsEntries = filterAsync(
                contentPacks.map { it.presets }.flatten(),
                context,
                filter
            ).takeIf { it.isNotEmpty() }
                ?.let {
                    filterItems(it, context, filter)
                }
                ?.let {
                    // For example, four presets at indexes 0 to 3 get extra items after indexes 1
                    // and 3, for six items in total. With version entries enabled, those extra
                    // items are PresetVersion(0) and PresetVersion(1).
                    if (loaderOnlyMode) {
                        val entries = mutableListOf<ListItem>()
                        it.forEachIndexed { index, presetsEntry ->
                            entries += presetsEntry
                            // Add an extra entry after every second preset
                            if (index % 2 == 1) {
                                if (BuildEnv.isPresetVersionEntryEnabled()) {
                                    entries += PresetVersion(index / 3)
                                } else {
                                    entries += LoaderPlaceholderEntry()
                                }
                            }
                        }
                        entries
                    } else it
                }

            filter.getPlaceholder(context)?.let {
                entries += it
            }

            // The current-space item is added only on the recent filter, only when the separate
            // recent section is hidden, and only when an ActiveSpaceEntry with a matching id
            // exists.
            if (activeSpace != null && filter.isRecent() && !shouldShowRecentSection) {
                VariantLoader.getLoaderItems(context)
                    .filterIsInstance<ActiveSpaceEntry>()
                    .find { it.id == activeSpace }
                    ?.also {
                        entries += CurrentSpaceEntry(it)
                    }
            }

            // Featured packs appear only when showAllPacks is set, the filter is a favorite
            // filter, and at least one match is a FeaturedPackEntry.
            val featuredPacks = filterAsync(
                contentPacks,
                context,
                filter
            ).takeIf { showAllPacks && it.isNotEmpty() && filter.isFavorite() }
                ?.filterIsInstance<FeaturedPackEntry>()
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    filterItems(it, context, filter)
                }

            featuredPacks?.also {
                entries += FilterHeaderEntry(
                    getFormattedString(AppResources.string.loader_section_packs_featured),
                    FeaturedFilter()
                )
                entries += PackList(it)
            }

            installedPacks?.also { installed ->
                if (filter.isSortable()) {
                    // The count leaves out the filler items added in loaderOnlyMode, so the
                    // six-item example above reports four presets.
                    val order = filter.countCriteria()
                    entries += MessageItem(
                        text = String.format(
                            "%s %d - %s %d",
                            getFormattedString(AppResources.string.loader_section_packs),
                            installed.size,
                            getFormattedString(variant.labelRes),
                            presetsEntries?.filterNot {
                                it is LoaderPlaceholderEntry || it is PresetVersion
                            }?.size ?: 0
                        ),
                        title = getFormattedString(AppResources.string.loader_section_installed_packs),
                        enabled = true,
                        visible = true,
                        order = order
                    )
                }
                entries += PackList(installed)
            }

            if (filter.isSearchable()) {
                filterAsync(contentPacks, context, filter)
                    .takeIf { it.isNotEmpty() }
                    ?.let { filterItems(it, context, filter) }
                    ?.also { entries.addAll(it) }
            }

            // When there are no installed packs, a disabled, hidden count message is added instead
            // of the installed-packs summary, but still only for sortable filters.
            if (installedPacks.isNullOrEmpty() && filter.isSortable()) {
                entries.add(
                    MessageItem(
                        getFormattedString(
                            AppResources.string.item_count,
                            presetsEntries?.filterNot {
                                it is LoaderPlaceholderEntry || it is PresetVersion
                            }?.size ?: 0
                        ),
                        getFormattedString(variant.labelRes),
                        false,
                        false,
                        filter.countCriteria()
                    )
                )
            }

            presetsEntries?.also {
                entries += it
            }

            // The empty state is added only when both presets and installed packs are missing or
            // empty. Placeholder and current-space items do not prevent it.
            if (presetsEntries?.size ?: 0 == 0 && installedPacks?.size ?: 0 == 0) {
                filter.getEmptyState(context)?.also {
                    entries += it
                }
            }

            // The diff runs here on Default against the list published last time, which starts as
            // an empty list, so the UI thread only applies the result.
            val results = sectionsState.value?.second
                ?.let {
                    DiffUtil.calculateDiff(EntryDiffCallback(it, entries))
                }

            // The diff result and its list are published together, so the adapter never applies a
            // diff to the wrong list.
            launch(Dispatchers.Main) {
                sectionsState.value = results to entries
            }
        }
    }

}
