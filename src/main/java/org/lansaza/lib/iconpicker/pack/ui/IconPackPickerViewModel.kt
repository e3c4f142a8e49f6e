/*
 * Keeps the icon pack picker's UI state, paged collection list and one-shot events as state flows
 * for the screen to observe. applyConfiguration loads each pack's collections into a shared
 * concurrent map, and each finished load calls applyFilters. applyFilters narrows and sorts every
 * pack's list by the current filter selections, then swaps in a new Pager that reads that snapshot
 * and the current search text. Search input is debounced before it re-runs the filters, and
 * applySettings re-runs them too. Choosing a collection emits an event with an iconify URI, or
 * with a kfile URI after the font and its json are copied into the space's icons folder.
 */
package org.lansaza.lib.iconpicker.pack.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.config.PresetSpace
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.iconpicker.pack.data.IconPackEntry
import org.lansaza.lib.iconpicker.pack.data.IconPackPagingSource
import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.storage.DataSourceRequest
import org.lansaza.storage.ResourceStorage
import org.lansaza.storage.SpaceFileStorage
import org.lansaza.storage.StorageUris

/**
 * Hilt builds this view model; savedState must hold the space ID under "kustom.extra.SPACE_ID",
 * and settings keeps filters, scroll position and recent packs.
 */
@HiltViewModel
class IconPackPickerViewModel @Inject constructor(
    application: Application,
    private val savedState: SavedStateHandle,
    private val settings: IconPackPickerSettings,
) : AndroidViewModel(application) {


    // ---- Icon/Collection data and actions
    private val mutableEvents = MutableStateFlow<IconPackPickerUIEvent?>(null)
    /**
     * A StateFlow drops a value equal to the current one, and nothing here resets it to null, so
     * emitting an event equal to the last one (such as a second OnCancel) reaches no collector.
     */
    val events: StateFlow<IconPackPickerUIEvent?> = mutableEvents.asStateFlow()

    // ---- UI-state
    private val mutableUiState = MutableStateFlow(
        IconPackPickerUIState(
            loading = true
        )
    )
    /**
     * Starts with loading set; it is cleared when the first paging data arrives or when a pack
     * fails to load.
     */
    val uiState: StateFlow<IconPackPickerUIState> = mutableUiState.asStateFlow()

    // ---- Paging
    private val mutablePagedIcons = MutableStateFlow(PagingData.empty<IconPackEntry>())
    /**
     * Stays empty until the first pager built by applyFilters emits.
     */
    val pagedIcons: StateFlow<PagingData<IconPackEntry>> = mutablePagedIcons.asStateFlow()

    // --- Search

    private val mutableSearchQuery = MutableStateFlow("")
    /**
     * Read only by the debounce below; applyFilters reads mutableSearchQuery.value directly when
     * it builds a paging source.
     */
    private val searchQuery: StateFlow<String> = mutableSearchQuery.asStateFlow()

    init {
        Logger.debug(logTag(), "Init view model")
        // Re-apply filters once the search query settles
        viewModelScope.launch {
            // Typing "a", "ab", "abc" within 300 ms gives one applyFilters run with "abc" after
            // 300 ms of quiet. The starting "" also fires once. distinctUntilChanged skips a
            // settled text equal to the last one.
            searchQuery
                .debounce(300.milliseconds)
                .distinctUntilChanged()
                .collect {
                    // The run goes into its own coroutine, so collect never waits on the
                    // filtering.
                    viewModelScope.launch(Dispatchers.IO) {
                        applyFilters()
                    }
                }
        }
    }

    // --- Private members
    private var configuration = IconConfiguration()
    /**
     * Each pack has its own key. Several loadSource coroutines write here at once while
     * applyFilters reads it, so a concurrent map is used.
     */
    private val collectionsBySource: MutableMap<IconPack, List<IconCollection2>> =
        ConcurrentHashMap()
    /**
     * The collector of the current pager. It is replaced under the view model's lock on every
     * applyFilters run.
     */
    private var pagingJob: Job? = null
    // ---- Actions
    fun setActiveFilterId(filterId: String?): Job = viewModelScope.launch {
        // A null id closes every filter's option list. A matching id fills that filter's options
        // from all packs' collections together. Other filters keep their options, so opening one
        // filter does not close another.
        mutableUiState.update { state ->
            state.copy(
                filterState = state.filterState.map { filter ->
                    when {
                        filterId == null -> filter.copy(options = null)
                        filter.id == filterId -> filter.copy(
                            options = filter.filter.values(
                                getApplication<Application>(),
                                collectionsBySource.values.flatten()
                            )
                        )
                        else -> filter
                    }
                }
            )
        }
    }

    /**
     * Saves the value and resets the stored scroll to index 0, offset 0. It does not change the
     * selection held in uiState and does not call applyFilters.
     */
    fun setFilterValue(
        filterId: String,
        value: IconPackPickerUIFilterValue?
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        // Zeroes the stored scroll position before the filter value is saved, then closes the open
        // filter list.
        settings.saveScrollPosition(
            0,
            0
        )
        settings.setFilter(filterId, value)
        // Starts a separate coroutine in viewModelScope, not a child of this IO job.
        setActiveFilterId(null)
    }

    suspend fun saveScrollPosition(index: Int, offset: Int) {
        settings.saveScrollPosition(index, offset)
    }

    /**
     * A null query is stored as "". The text field gets a new TextFieldValue, whose selection
     * defaults to the start of the text.
     */
    fun setSearchQuery(query: String?): Job = viewModelScope.launch {
        mutableSearchQuery.value = query ?: ""
        mutableUiState.update { state ->
            state.copy(searchText = TextFieldValue(query ?: ""))
        }
    }

    /**
     * Each filter takes its selection from selectedFilters by id, and an id missing from the map
     * clears it to null. The scroll values become the list's initial position.
     */
    fun applySettings(settings: IconPackPickerSettings.Companion.Settings): Job =
        viewModelScope.launch(Dispatchers.IO) {
            mutableUiState.update { state ->
                state.copy(
                    filterState = state.filterState.map { filter ->
                        filter.copy(selection = settings.selectedFilters[filter.id])
                    },
                    initialFirstVisibleItemIndex = settings.scrollIndex,
                    initialFirstVisibleItemScrollOffset = settings.scrollOffset
                )
            }
            // Must come after the update, because applyFilters reads the selections from
            // uiState.value.
            applyFilters()
        }

    /**
     * Removes every message with this id. loadSource gives each failure id 1, so one call clears
     * all load errors.
     */
    fun removeMessage(id: Long) {
        mutableUiState.update { state ->
            state.copy(
                errorMessages = state.errorMessages.filterNot { it.id == id }
            )
        }
    }

    fun requestDismiss(): Job = viewModelScope.launch {
        mutableEvents.emit(IconPackPickerUIEvent.OnCancel)
    }

    fun applyConfiguration(
        configuration: IconConfiguration,
        services: List<IconPack>
    ) {
        // Only pagers built after this point see the new configuration.
        this.configuration = configuration
        // Each pack loads in its own coroutine. Results arrive in any order, and each one triggers
        // a filter run.
        services.forEach {
            loadSource(it)
        }
    }

    fun loadIconCollection(
        collectionSource: IconCollectionSource,
        collectionInfo: IconCollection2
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        val sourceId = savedState.get<String>("kustom.extra.SPACE_ID")
        // With no space ID, an error event is emitted and nothing is stored.
        if (sourceId == null) {
            Logger.warning(logTag(), "No space ID found")
            mutableEvents.emit(IconPackPickerUIEvent.OnError("No space ID found"))
            return@launch
        }
        val sourceSpaceId = PresetSpace.fromUri(sourceId)
        if (collectionSource == IconCollectionSource.ICONIFY) {
            settings.addRecentPack(collectionInfo.name)
            val iconifyUri = Uri.Builder()
                .scheme("iconify")
                .authority(collectionInfo.name)
                .appendQueryParameter("name", collectionInfo.title)
                .build()
            mutableEvents.emit(
                IconPackPickerUIEvent.OnCollectionSelected(
                    collectionSource,
                    iconifyUri.toString()
                )
            )
        } else {
            // Other sources point to a font file in storage, which is copied together with its
            // json.
            val extUri = StorageUris.parseUri(collectionInfo.id)

            val resourceStorage = ResourceStorage.create(sourceSpaceId)
            try {
                // The font file and its json descriptor (a storage Uri names its file in the path
                // parameter, as the icomoon source reads it)
                val files = listOf(
                    extUri,
                    Uri.parse(extUri.toString().replace(Regex("\\.(ttf|otf)"), ".json"))
                )
                for (fileUri in files) {
                    // A missing name throws, and the catch below turns that into an error event.
                    val fileName = fileUri.fileName()
                        ?: throw IllegalArgumentException("Invalid file name")
                    val file = File(
                        resourceStorage.getIconsDir(getApplication()),
                        fileName
                    )
                    Logger.debug(
                        logTag(),
                        "Storing file on $sourceSpaceId storage/$fileName"
                    )
                    // FileOutputStream creates or truncates the target before the source is
                    // fetched. getOrThrow raises a failed fetch into the catch below.
                    FileOutputStream(file).use { output ->
                        val sourceFile = SpaceFileStorage.getInstance(getApplication<Application>())
                            .getFile(
                                getApplication<Application>(),
                                DataSourceRequest.builder(fileUri).build()
                            )
                            .getOrThrow()
                        FileInputStream(sourceFile).use { input ->
                            input.copyTo(
                                output
                            )
                        }
                    }
                }
                val fileUri = Uri.Builder()
                    .scheme("kfile")
                    .authority("org.lansaza.space.${sourceSpaceId.folderName}")
                    .encodedPath("icons/${extUri.fileName()}")
                    .build()
                mutableEvents.emit(
                    IconPackPickerUIEvent.OnCollectionSelected(
                        collectionSource,
                        fileUri.toString()
                    )
                )
            } catch (e: Exception) {
                // Any failure in the copy or the URI build ends in this one generic error event.
                // Files copied before the failure stay in place.
                Logger.error(logTag(), "Error saving file", e)
                mutableEvents.emit(IconPackPickerUIEvent.OnError("Error saving file"))
            }
        }
    }

    /**
     * Prefers the path query parameter over the URI path and keeps the text after the last slash.
     * "?path=fonts/pack.ttf" gives "pack.ttf", while a path ending in "/" gives null.
     */
    private fun Uri.fileName(): String? =
        (getQueryParameter(StorageUris.PATH_PARAM) ?: path)?.substringAfterLast('/')?.ifEmpty { null }

    private fun loadSource(service: IconPack) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = service.loadCollections()
                Logger.debug(
                    logTag(),
                    "Loaded ${result.size} collections from $service"
                )
                // Replaces this pack's earlier list, so a reload does not add duplicates.
                collectionsBySource[service] = result.values.toList()
                applyFilters()
            } catch (e: Exception) {
                Logger.error(logTag(), "Error loading icon packs", e)
                // A failed pack ends loading and adds a message. Other packs keep loading, and
                // earlier lists stay in the map.
                mutableUiState.update { state ->
                    state.copy(
                        loading = false,
                        errorMessages = state.errorMessages + UiMessage(e.localizedMessage, id = 1L)
                    )
                }
            }
        }
    }

    private fun applyFilters() {
        viewModelScope.launch(Dispatchers.IO) {
            // The recent pack names go to every filter's comparison.
            val enabledSources = settings.getRecentPacks()
            val filters = uiState.value.filterState
            var comparator: Comparator<IconCollection2>? = null
            // Comparators are chained in filter order. The first filter's order decides, and later
            // filters only break ties.
            filters.forEach {
                val currentComparator: Comparator<IconCollection2> =
                    Comparator { o1, o2 ->
                        it.filter.compare(
                            it.selection?.value,
                            enabledSources,
                            o1,
                            o2
                        )
                    }
                comparator = if (comparator == null) {
                    currentComparator
                } else {
                    comparator!!.thenComparing(currentComparator)
                }
            }

            // mapValues takes a copy of the map at this moment, so packs that load later cannot
            // change the pager built here.
            val collectionsBySourceSnapshot = collectionsBySource.mapValues { entry ->
                val collections = entry.value

                // 1. Apply filters
                val filteredCollections = filters.fold(collections) { acc, filter ->
                    acc.filter { collection ->
                        filter.filter.matches(filter.selection?.value, collection)
                    }
                }

                // 2. Sort if needed
                if (comparator != null) {
                    // sortedWith is stable, so collections that compare equal keep their filtered
                    // order.
                    filteredCollections.sortedWith(comparator!!)
                } else {
                    filteredCollections
                }
            }

            // The factory reads the search text each time Paging creates a source, so a new source
            // after invalidation sees the latest query.
            val pager = Pager(
                config = PagingConfig(pageSize = 10),
                initialKey = null,
                pagingSourceFactory = {
                    IconPackPagingSource(
                        collectionsBySourceSnapshot,
                        configuration,
                        mutableSearchQuery.value
                    )
                }
            )
            // The lock stops two overlapping runs from both keeping a collector. The old job is
            // cancelled, which also drops its cachedIn cache, so only the newest pager writes
            // pagedIcons.
            synchronized(this@IconPackPickerViewModel) {
                pagingJob?.cancel()
                pagingJob = viewModelScope.launch {
                    pager.flow.cachedIn(this)
                        .collectLatest { pagingData ->
                            mutablePagedIcons.value = pagingData
                            // Loading is cleared on the first emission from any pager, even one
                            // that holds no collections.
                            mutableUiState.update { state -> state.copy(loading = false) }
                        }
                }
            }
        }
    }
}
