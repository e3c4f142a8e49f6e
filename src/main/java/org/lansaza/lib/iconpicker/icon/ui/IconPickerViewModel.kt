/*
 * Drives an icon picker screen: it loads one collection's info and icon list from an IconPack,
 * then feeds a Paging pager, filtered by the current search text, into pagingDataFlow. Settings,
 * loading, search and messages all update one MutableStateFlow of IconPickerUIState by copying it,
 * while one-shot results such as selection, cancel and refresh go out through events.
 * setCollection must run before paging can start, because startPaging returns early while
 * collectionInfo or collectionIcons is null and iconService is lateinit. Search input is debounced
 * by 300 ms before paging restarts, and each restart cancels the previous paging job.
 */
package org.lansaza.lib.iconpicker.icon.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.encode
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.iconpicker.data.CollectionId
import org.lansaza.lib.iconpicker.icon.data.IconCache
import org.lansaza.lib.iconpicker.icon.data.IconDataPagingSource
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.theme.widgets.UiMessage
import resources.R
import unnamed.ToggleableSetting

@HiltViewModel
class IconPickerViewModel @Inject constructor(
    application: Application,
    private val settings: IconPickerSettings
) : AndroidViewModel(application) {
    /**
     * Assigned only in setCollection and read by loadCollection and startPaging, so any path that
     * reaches the service before setCollection throws UninitializedPropertyAccessException.
     */
    private lateinit var iconService: IconPack
    /**
     * One cache for the view model's lifetime, passed to every paging source, so it survives each
     * pager restart.
     */
    private val iconCache = IconCache()

    /**
     * Being a StateFlow, it keeps the last result and skips a value equal to the current one, so
     * an identical result emitted twice in a row reaches collectors once.
     */
    private val eventState = MutableStateFlow<IconPickerResult?>(null)
    val events = eventState.asStateFlow()

    /**
     * Starts as loading, so the UI shows progress until a collection load fails or the first page
     * arrives.
     */
    private val uiState = MutableStateFlow(
        IconPickerUIState(
            isLoading = true,
        )
    )

    val uiStateFlow = uiState.asStateFlow()

    private val pagingDataState = MutableStateFlow<PagingData<IconData>>(PagingData.empty())
    val pagingDataFlow = pagingDataState.asStateFlow()

    /**
     * Raw query kept apart from searchText so the debounce below works on plain strings;
     * startPaging reads searchText, not this flow.
     */
    private val searchQuery = MutableStateFlow("")
    private val searchQueryFlow = searchQuery.asStateFlow()

    /**
     * Replaced only inside the synchronized block in startPaging.
     */
    private var pagingJob: Job? = null

    init {
        AppLogger.info(getTypeName(), "Init view model")
        observeSettings()
        viewModelScope.launch {
            // Typing "a", "ab", "abc" within 300 ms yields one emission, "abc", and
            // distinctUntilChanged drops a repeat of the last value; the initial empty query also
            // fires, but startPaging returns at once while no collection is loaded.
            searchQueryFlow.debounce(300.milliseconds).distinctUntilChanged().collect {
                viewModelScope.launch(Dispatchers.Default) {
                    startPaging()
                }
            }
        }
    }

    private fun observeSettings() = viewModelScope.launch(Dispatchers.Default) {
        // The collection id stream serves only as a trigger: when a collection loads after
        // settings were read, the restore check runs again against the new id, and its value is
        // discarded in favour of the preferences.
        combine(
            settings.observeSettings,
            uiState.map { it.collectionInfo?.id }.distinctUntilChanged()
        ) { preferences, _ -> preferences }.collect { preferences ->
            // Restore the scroll position only when it was saved for the collection currently shown
            val isSavedCollection = preferences.collectionId != null &&
                preferences.collectionId == uiState.value.collectionInfo?.id
            // The scroll position is restored only when the saved collection matches the one on
            // screen, otherwise it starts at 0. If settings emit before a collection is loaded,
            // collectionInfo is null and the position stays 0 until the collection is loaded.
            val initialFirstVisibleItemIndex = if (isSavedCollection) {
                preferences.scrollIndex
            } else {
                0
            }
            val initialFirstVisibleItemScrollOffset = if (isSavedCollection) {
                preferences.scrollOffset
            } else {
                0
            }
            // The settings list is rebuilt on every emission, with each id taken from the name of
            // its preference key.
            uiState.update {
                it.copy(
                    settings = listOf(
                        ToggleableSetting(
                            id = IconPickerSettings.showLabelsKey.name,
                            titleResId = R.string.icon_picker_settings_show_labels,
                            iconResId = R.drawable.ic_label,
                            checked = preferences.showLabels,
                        ),
                        ToggleableSetting(
                            id = IconPickerSettings.compactViewKey.name,
                            titleResId = R.string.icon_picker_settings_compact_view,
                            iconResId = R.drawable.ic_compact_view,
                            checked = preferences.compactView,
                        )
                    ),
                    initialFirstVisibleItemIndex = initialFirstVisibleItemIndex,
                    initialFirstVisibleItemScrollOffset = initialFirstVisibleItemScrollOffset,
                )
            }
        }
    }

    /**
     * A null query counts as an empty string; both fields are set in the same coroutine, so
     * searchText already holds the new text when the debounced paging restart reads it.
     */
    fun setSearchQuery(query: String?) = viewModelScope.launch {
        searchQuery.value = query ?: ""
        uiState.update { it.copy(searchText = TextFieldValue(query ?: "")) }
    }

    fun setLabelsVisible(isVisible: Boolean) = viewModelScope.launch {
        settings.setShowLabels(isVisible)
    }

    fun setCompactMode(isActive: Boolean) = viewModelScope.launch {
        settings.setCompactView(isActive)
    }

    /**
     * The service is stored before loading because loadCollection and the pager factory both call
     * it.
     */
    fun setCollection(collectionId: CollectionId, service: IconPack) = viewModelScope.launch(Dispatchers.Default) {
        this@IconPickerViewModel.iconService = service
        loadCollection(collectionId)
    }

    /**
     * Does nothing while no collection is loaded; the position is stored with the collection id so
     * observeSettings restores it only for that same collection.
     */
    fun saveScrollPosition(firstVisibleItemIndex: Int, firstVisibleItemScrollOffset: Int) = viewModelScope.launch {
        uiStateFlow.value.collectionInfo?.id?.let { savedCollection ->
            settings.saveScrollPosition(
                firstVisibleItemIndex,
                firstVisibleItemScrollOffset,
                savedCollection
            )
        }
    }

    private fun loadCollection(collectionId: CollectionId) {
        AppLogger.info(getTypeName(), "Loading fonts")
        // isLoading is raised before the background work starts, so the UI shows loading at once.
        uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch(Dispatchers.Default) {
            try {
                // A missing collection appends an error message and stops, leaving any previous
                // collectionInfo and icons in state.
                val collectionInfo = iconService.getCollectionInfo(collectionId.id) ?: run {
                    uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessages = it.errorMessages + UiMessage(message = "Collection $collectionId not found")
                        )
                    }
                    return@launch
                }
                val collectionIcons = iconService.getCollectionIcons(collectionId.id)
                AppLogger.info(getTypeName(), "Loaded ${collectionIcons.count()} icons with ${collectionIcons.size} icons")
                uiState.update {
                    it.copy(
                        collectionInfo = collectionInfo,
                        collectionIcons = collectionIcons,
                        isLoading = false,
                    )
                }
                // Paging starts here directly because the debounced search only reacts to query
                // changes, not to a new collection.
                startPaging()
            } catch (e: Exception) {
                // Any exception from the service becomes an error message, falling back to "Error"
                // when it has no localized message.
                AppLogger.errorWithException(getTypeName(), "Error loading icons", e)
                uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessages = it.errorMessages + UiMessage(message = e.localizedMessage ?: "Error")
                    )
                }
            }
        }
    }

    fun setBusy(isBusy: Boolean) = viewModelScope.launch {
        uiState.update { it.copy(isBusy = isBusy) }
    }

    fun selectItem(itemId: String, label: String?) = viewModelScope.launch(Dispatchers.Default) {
        // For itemId "home" with a label, the result is "home#" followed by the encoded label;
        // with a null label it is just "home".
        val iconValue = label?.let { "$itemId#${it.encode()}" } ?: itemId
        eventState.emit(IconPickerResult.OnIconSelected(iconValue))
    }

    fun dismissMessage(errorId: Long) {
        uiState.update {
            // Drops every message with the matching id; an unknown id leaves the list as it is.
            it.copy(errorMessages = it.errorMessages.filterNot { it.id == errorId })
        }
    }

    fun copyItemId(itemId: String) {
        // Runs on the caller's thread; any failure is logged and shown as a toast with the
        // exception message.
        try {
            val clipboard = getApplication<Application>()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("item_id", itemId)
            clipboard.setPrimaryClip(clip)
            showToast(getApplication(), messageRes = R.string.action_copied)
        } catch (e: Exception) {
            AppLogger.errorWithException(getTypeName(), "Error copying item ID", e)
            showToast(getApplication(), e.message)
        }
    }

    /**
     * Only flips the bottom sheet flag; no settings are written here.
     */
    fun showSettings(visible: Boolean) = uiState.update { it.copy(showBottomSheet = visible) }

    fun close() = viewModelScope.launch {
        eventState.emit(IconPickerResult.OnCancel)
    }

    fun requestRefresh() = viewModelScope.launch {
        eventState.emit(IconPickerResult.OnRefreshRequested)
    }

    private fun startPaging() = viewModelScope.launch(Dispatchers.Default) {
        // Collection, query and icon list come from the current state snapshot, so a call made
        // before loadCollection finishes publishes nothing.
        val collectionInfo = uiStateFlow.value.collectionInfo
        val query = uiStateFlow.value.searchText.text
        if (collectionInfo == null) return@launch
        val collectionIcons = uiStateFlow.value.collectionIcons ?: return@launch
        // Pages of 50 with no placeholders, so the list grows only by loaded items.
        val pager = Pager(
            // Configure how data is loaded by passing additional properties to
            // PagingConfig, such as prefetchDistance.
            PagingConfig(pageSize = 50, enablePlaceholders = false)
        ) {
            // The factory builds a fresh source each time the pager needs one, all sharing
            // iconCache and the query captured above.
            IconDataPagingSource(
                iconService = iconService,
                collectionId = collectionInfo.id,
                iconList = collectionIcons,
                query = query,
                iconCache = iconCache,
                iconConfig = IconConfiguration(
                    categoryId = -1,
                    limitVersion = 0f,
                )
            )
        }
        // collectLatest publishes each new PagingData and clears isLoading on the first emission.
        // cachedIn keeps the paged data for the life of this paging job.
        synchronized(this@IconPickerViewModel) {
            // Both loadCollection and the debounced search may call startPaging concurrently on
            // Dispatchers.Default; the lock on the view model and the cancel let only the newest
            // pager keep publishing.
            pagingJob?.cancel()
            // cachedIn(this) ties the cached pages to this job's scope, so cancelling the job on
            // the next restart drops them.
            pagingJob = viewModelScope.launch {
                pager.flow
                    .cachedIn(this)
                    .collectLatest {
                        pagingDataState.value = it
                        uiState.update { it.copy(isLoading = false) }
                    }
            }
        }
    }
}
