/*
 * Keeps one immutable FontPickerUiState in a MutableStateFlow and exposes it read-only. Each
 * action copies that state with update, and actions that affect the visible list then rerun
 * refreshFontList. Construction starts loadFonts, which collects batches of font groups, appends
 * them and refilters. Filtering combines the loaded groups, the filter selection, the search text
 * and the pinned fonts from FontRepository. Downloads and local imports go through FontDownloader,
 * are copied into the space's fonts folder, pin the font and report through importResults on the
 * main thread.
 */
package org.lansaza.lib.fontpicker.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.config.PresetSpace
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.fontpicker.data.FetchedFontVariant
import org.lansaza.lib.fontpicker.data.FontPickerData
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.FontDownloader
import org.lansaza.lib.fontpicker.provider.FontProvider
import org.lansaza.lib.fontpicker.provider.StorageFontProvider
import org.lansaza.storage.SpaceStorage

/**
 * Holds the font picker state: loaded, filtered and selected fonts and the results of font imports.
 */
public class FontPickerViewModel(
    application: Application,
    private val fontPickerData: FontPickerData,
    spaceId: PresetSpace
) : AndroidViewModel(application) {

    /**
     * Receives one FetchedFontVariant per finished download. It is set only from a Main-dispatcher
     * coroutine in downloadFont.
     */
    public val importResults: MutableLiveData<FetchedFontVariant> = MutableLiveData()
    private val storage = SpaceStorage.forSpace(spaceId)

    public val fontRepository: FontRepository by lazy { FontRepository.getInstance(application) }

    /**
     * Starts with loading true, so progress can show before the first batch of fonts arrives.
     */
    private val mutableState = MutableStateFlow(FontPickerUiState(loading = true))
    public val state: StateFlow<FontPickerUiState> = mutableState.asStateFlow()
    public val downloader: FontDownloader = FontDownloader(application)

    /** Loads the list rows' typefaces from their storage Uris. */
    public val fontProvider: FontProvider by lazy { StorageFontProvider(application) }

    /**
     * Runs after the properties declared above are initialized, which loadFonts needs because it
     * writes mutableState.
     */
    init {
        AppLogger.info(getTypeName(), "Init view model")
        loadFonts()
    }

    public suspend fun saveSortPosition(position: Int, offset: Int) {
        fontRepository.saveSortPosition(position, offset)
    }

    /**
     * A null query becomes empty text. The state is updated before refreshFontList reads it, so
     * the filter sees the new query.
     */
    public fun setSearchQuery(query: String?): Job =
        viewModelScope.launch {
            mutableState.update { it.copy(searchText = TextFieldValue(query ?: "")) }
            refreshFontList()
        }

    /**
     * Scroll index and offset are stored only as initial list positions. The list is then
     * refiltered with the new filter selection.
     */
    public fun applySettings(newSettings: FontRepository.Settings): Job =
        viewModelScope.launch(Dispatchers.Default) {
            mutableState.update {
                it.copy(
                    fontFilterSelection = newSettings.fontFilterSelection,
                    initialFirstVisibleItemIndex = newSettings.initialScrollIndex,
                    initialFirstVisibleItemScrollOffset = newSettings.initialScrollOffset
                )
            }
            refreshFontList()
        }

    /**
     * Removes every message carrying this id. An unknown id leaves the list unchanged.
     */
    public fun removeMessage(id: Long) {
        mutableState.update { it.copy(errorMessages = it.errorMessages.filter { message -> message.id != id }) }
    }

    /**
     * Inserting at index 0 before toSet moves the name to the front even if it was already pinned:
     * [a, b] plus b gives [b, a, b], which becomes {b, a}.
     */
    private fun pinFont(name: String): Job =
        viewModelScope.launch(Dispatchers.Default) {
            val fonts = fontRepository.loadPinnedFonts().toMutableList()
            fonts.add(0, name)
            fontRepository.savePinnedFonts(fonts.toSet())
        }

    /**
     * Launches its own coroutine and returns its Job without joining it. It reads state.value when
     * that coroutine starts, so later changes need another refresh.
     */
    private suspend fun refreshFontList(): Job =
        viewModelScope.launch(Dispatchers.Default) {
            val currentState = state.value
            val filters = fontPickerData.filters
            val pinnedFonts = fontRepository.loadPinnedFonts()
            val newList = filters.filterFonts(
                fonts = currentState.fontGroups,
                selections = currentState.fontFilterSelection,
                query = currentState.searchText.text,
                selectedValues = pinnedFonts
            )
            // Only filteredFontGroups is replaced. update keeps the other fields as they are at
            // write time.
            mutableState.update { it.copy(filteredFontGroups = newList) }
        }

    private fun loadFonts() {
        AppLogger.info(getTypeName(), "Loading fonts")
        mutableState.update { it.copy(loading = true) }
        viewModelScope.launch(Dispatchers.Default) {
            // Each emitted batch is appended to the groups already held, and is not replacing
            // them.
            fontPickerData.repository.loadFontGroups(getApplication()).collect { fontGroups ->
                mutableState.update {
                    val list = it.fontGroups.toMutableList()
                    // Drop groups of the incoming batch that repeat a family and category
                    val set = mutableSetOf<String>()
                    list.addAll(fontGroups.filter { g -> set.add(g.family + g.category) })
                    it.copy(fontGroups = list, loading = false)
                }
                // Refiltering after each batch lets the visible list grow while loading continues.
                refreshFontList()
            }
        }
    }

    public fun selectFont(fontName: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            // A null name clears the selection, and so does a name matching no group key.
            val selection = fontName?.let { name ->
                state.value.fontGroups.firstOrNull { font -> font.key == name }
            }
            mutableState.update { it.copy(fontGroupSelection = selection) }
        }
    }

    public fun setPreviewText(text: String): Job =
        viewModelScope.launch { mutableState.update { it.copy(sampleText = text) } }

    public fun setFilter(filterGroupId: String, filterId: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val filterSelection = state.value.fontFilterSelection.toMutableMap()
            // Only a changed filter resets the saved scroll position to the top. The map is saved
            // to the repository either way, and mutableState is not updated here.
            if (filterSelection[filterGroupId] != filterId) {
                filterSelection[filterGroupId] = filterId
                saveSortPosition(0, 0)
            }
            fontRepository.saveFilterSelection(filterSelection.toMap())
        }
    }

    public fun importLocalFont(contentUri: Uri): Job =
        viewModelScope.launch(Dispatchers.Default) {
            // Family and style come from the Uri path, with an empty string when the path is null.
            // The single variant's uri is the content Uri string, so it goes through the same
            // download path as remote fonts.
            val group = FontGroup(
                family = FontGroup.getFamilyFromPath(contentUri.path ?: ""),
                source = FontGroupSource.LOCAL,
                variants = listOf(FontGroupVariant(FontGroup.getStyleFromPath(contentUri.path ?: ""), contentUri.toString()))
            )
            downloadFont(group, group.variants.first())
        }


    /**
     * Fetches a font variant, copies it into the space fonts folder and posts the result
     */
    public fun downloadFont(fontGroup: FontGroup, fontGroupVariant: FontGroupVariant): Job =
        viewModelScope.launch(Dispatchers.Default) {
            // loading is set before the download and cleared after it, whether or not it
            // succeeded.
            mutableState.update { it.copy(loading = true) }

            val result = downloader.download(fontGroupVariant.uri)
            val fileName = fontGroup.toFileName(fontGroupVariant)
            val file = File(storage.getFontsDir(getApplication()), fileName)

            if (result.isSuccess) {
                // pinFont launches a separate coroutine, so pinning is not awaited before the
                // copy.
                pinFont(fontGroup.key)
                // overwrite replaces any earlier file with the same name.
                result.getOrNull()?.copyTo(file, overwrite = true)
            }
            mutableState.update { it.copy(loading = false) }

            // Setting a LiveData value requires the main thread. The result carries the target
            // file even on failure, when nothing was copied.
            launch(Dispatchers.Main) {
                importResults.value = FetchedFontVariant(
                    success = result.isSuccess,
                    name = fileName,
                    file = file,
                    throwable = result.exceptionOrNull()
                )
            }
        }
}
