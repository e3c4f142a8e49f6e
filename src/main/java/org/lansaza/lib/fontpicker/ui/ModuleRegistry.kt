/*
 * Holds the font picker's screen state in one state flow and updates it from a repository stream,
 * user input and font downloads. Loading starts at construction. Each batch of fonts from the
 * repository is appended to the state, and then the filtered list is recomputed from fonts,
 * filters, search text and recent fonts. Search-text and settings changes trigger the same
 * recomputation. Downloads and local imports fetch a file through the storage font provider, copy
 * it into the space's fonts directory and post a result to messages.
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.config.KSpaceId
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.fontpicker.data.FontDownloadResult
import org.lansaza.lib.fontpicker.data.FontPickerData
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.model.FontEntry
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.fontpicker.provider.StorageFontProvider
import org.lansaza.storage.ResourceStorage

class ModuleRegistry(
    application: Application,
    private val fontPickerData: FontPickerData,
    spaceId: KSpaceId
) : AndroidViewModel(application) {

    /**
     * Assigned only on the main dispatcher, because LiveData.value may only be set on the main
     * thread. Each downloadFont call sets it once.
     */
    val messages = MutableLiveData<FontDownloadResult>()

    val fontRepository: FontRepository by lazy { createFontRepository(application) }
    /**
     * Supplies the fonts directory that downloadFont writes into for this space.
     */
    private val storage = ResourceStorage.create(spaceId)

    private val mutableState = MutableStateFlow(
        FontPickerOptions(
            isLoading = true
        )
    )

    val state = mutableState.asStateFlow()

    val fontProvider = StorageFontProvider(application)

    /**
     * The collection runs in viewModelScope, so it stops when the view model is cleared.
     */
    init {
        Logger.d(logTag(), "Init view model")
        loadFonts()
    }

    private fun loadFonts() {
        Logger.d(logTag(), "Loading fonts")
        mutableState.update { curState -> curState.copy(isLoading = true) }
        viewModelScope.launch(Dispatchers.Default) {
            fontPickerData.repository.observeFonts(getApplication()).collect { fonts ->
                // Append the newly emitted fonts, skipping duplicates within the batch
                mutableState.update { curState ->
                    curState.copy(
                        fonts = curState.fonts.toMutableList().apply {
                            // The key joins path and source, so the same path from two different
                            // sources is kept twice.
                            addAll(fonts.distinctBy { it.path + it.source })
                        },
                        isLoading = false,
                    )
                }
                refreshFontList()
            }
        }
    }

    private fun createFontRepository(context: Application): FontRepository {
        return FontRepository.create(context)
    }

    // Moves the font to the front of the recent fonts
    private fun addRecentFont(fontName: String) = viewModelScope.launch(Dispatchers.Default) {
        val recentFonts = fontRepository.loadRecentFonts().toMutableList().apply {
            // Inserting at index 0 and then converting to an ordered set keeps the first
            // occurrence of each name. For example, [B, A] plus A becomes [A, B].
            add(0, fontName)
        }.toSet()
        fontRepository.saveRecentFonts(recentFonts)
    }

    // Recomputes the filtered list from fonts, filters, search text and recent fonts
    private suspend fun refreshFontList() = viewModelScope.launch(Dispatchers.Default) {
        // Reads the state once, so fonts, filters and search text all come from the same snapshot.
        val state = mutableState.value
        val filteredFonts = fontPickerData.settingsStore.filterFonts(
            state.fonts,
            state.filters,
            state.searchText.text,
            fontRepository.loadRecentFonts()
        )

        // Only filteredFonts is replaced, so fields that other coroutines changed since the
        // snapshot are kept.
        mutableState.update { it.copy(filteredFonts = filteredFonts) }
    }

    suspend fun updateProgress(total: Int, counter: Int) = fontRepository.updateProgress(total, counter)

    fun setSearchText(text: String?) = viewModelScope.launch {
        mutableState.update {
            // A null text becomes an empty search.
            it.copy(searchText = TextFieldValue(text ?: ""))
        }
        refreshFontList()
    }

    fun updateSettings(newSettings: FontRepository.Companion.Settings) = viewModelScope.launch(Dispatchers.Default) {
        mutableState.update { state ->
            with(newSettings) {
                // Only the three preview fields come from the settings; filters and search text
                // stay as they are.
                state.copy(
                    fontFamily = fontFamily,
                    previewSize = previewSize,
                    previewWeight = previewWeight
                )
            }
        }
        refreshFontList()
    }

    fun removeDownloadById(id: Long) {
        mutableState.update { state ->
            state.copy(downloads = state.downloads.filterNot { it.id == id })
        }
    }

    fun setSearchQuery(text: String) = viewModelScope.launch {
        mutableState.update { it.copy(searchQuery = text)}
    }

    fun selectFontByName(name: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            // A null name, or a name that no font matches exactly, sets the selection to null.
            val font = name?.let { fontName ->
                state.value.fonts.find { font -> font.name == fontName }
            }
            mutableState.update { state ->  state.copy(selectedFont = font)}
        }
    }

    fun setFilter(filterGroupId: String, filterId: String) {
        viewModelScope.launch(Dispatchers.Default) {
            fontRepository.saveFilters(state.value.filters.toMutableMap().apply {
                // When the group already holds filterId, the map is saved unchanged and progress
                // is not reset.
                if (this[filterGroupId] != filterId) {
                    this[filterGroupId] = filterId
                    updateProgress(0, 0)
                }
            }.toMap())
        }
    }

    fun importLocalFont(contentUri: Uri) = viewModelScope.launch(Dispatchers.Default) {
        // Wraps the picked Uri as a LOCAL family with one variant, so it goes through the same
        // fetch-and-copy path as a download. A Uri without a path uses an empty string for both
        // names.
        val fontGroup = FontEntry(
            name = FontEntry.nameFromPath(contentUri.path ?: ""),
            source = FontGroupSource.LOCAL,
            variants = listOf(FontGroupVariant(
                name = FontEntry.variantNameFromPath(contentUri.path ?: ""),
                uri = contentUri.toString()
            ))
        )
        downloadFont(fontGroup, fontGroup.variants.first())
    }

    fun downloadFont(fontGroup: FontEntry, fontGroupVariant: FontGroupVariant) = viewModelScope.launch(Dispatchers.Default) {
        mutableState.update { it.copy(isLoading = true) }
        val result = fontProvider.fetchFontFile(fontGroupVariant.uri)
        val fileName = fontGroup.fileNameFor(fontGroupVariant)
        // The target file is built even on failure, so the posted result can still name it.
        val outputFile = File(
            storage.getFontsDir(getApplication()),
            fileName
        )
        if (result.isSuccess) {
            addRecentFont(fontGroup.name)
            // overwrite = true replaces an earlier file with the same name.
            result.getOrNull()?.copyTo(outputFile, overwrite = true)
        }
        // Cleared whether the fetch succeeded or failed.
        mutableState.update { it.copy(isLoading = false) }
        // Report the outcome on the main thread
        launch(Dispatchers.Main) {
            messages.value = FontDownloadResult(
                isSuccess = result.isSuccess,
                fileName = fileName,
                destinationFile = outputFile,
                exception = result.exceptionOrNull()
            )
        }
    }
}
