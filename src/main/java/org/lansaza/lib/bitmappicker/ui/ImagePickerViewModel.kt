/*
 * Turns picker requests into one stream of PickerEvent values for the UI to react to. saveUri
 * copies the content behind a Uri into the bitmaps directory of the space named in the saved
 * state, through writeToStorage, which reports OnImageStored or OnError. updateMode maps a
 * requested mode string, plus an optional file path, to a pick, edit or crop event. All work runs
 * on the IO dispatcher in viewModelScope, so it stops when the view model is cleared.
 */
package org.lansaza.lib.bitmappicker.ui

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.lansaza.config.AppConfig
import org.lansaza.config.PresetSpace
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.sanitizeFileName
import org.lansaza.storage.SpaceStorage

@HiltViewModel
class ImagePickerViewModel @Inject constructor(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Holds only the latest event, and as a StateFlow it skips a value equal to the current one,
     * so the same event sent twice in a row reaches collectors once.
     */
    private val _events = MutableStateFlow<PickerEvent?>(null)
    val events: StateFlow<PickerEvent?> = _events.asStateFlow()

    fun saveUri(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        AppLogger.info(getTypeName(), "Saving URI: $uri")
        // The name comes from the whole Uri string after sanitizeFileName, prefixed with "IMG", so
        // saving the same Uri again overwrites the earlier file.
        val fileName = "IMG" + uri.toString().sanitizeFileName()

        writeToStorage(fileName) { fos ->
            getApplication<Application>().contentResolver.openInputStream(uri)?.use {
                it.copyTo(fos)
            }
        }
    }

    private fun writeToStorage(
        fileName: String,
        write: (FileOutputStream) -> Unit
    ) = viewModelScope.launch(Dispatchers.IO) {
        // Without a space ID there is nowhere to write, so the error is reported and no file is
        // created.
        val spaceId = savedStateHandle.get<String?>("kustom.extra.SPACE_ID")
        if (spaceId == null) {
            AppLogger.error(getTypeName(), "No space ID found")
            _events.emit(PickerEvent.OnError("No space ID found"))
            return@launch
        }
        val space = PresetSpace.fromUri(spaceId)
        AppLogger.info(getTypeName(), "Storing file on $space storage")
        val storage = SpaceStorage.forSpace(space)
        val targetFile = File(storage.getBitmapsDir(getApplication()), fileName)

        try {
            // Any exception from opening the file or from the write callback is caught below and
            // turned into OnError, so the success event follows only after the stream has been
            // written and closed.
            FileOutputStream(targetFile).use {
                write(it)
            }
            AppLogger.info(getTypeName(), "File saved as $fileName")
            _events.emit(PickerEvent.OnImageStored(fileName, space))
        } catch (err: Exception) {
            AppLogger.errorWithException(getTypeName(), "Error saving file", err)
            _events.emit(PickerEvent.OnError("Error saving file"))
        }
    }

    fun updateMode(mode: String?, filePath: String?) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // The mode is lowercased before matching, so only lowercase configured values can
            // match.
            val event = when (mode?.lowercase()) {
                AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction.PickImage.value -> PickerEvent.OnPickImage
                AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction.PickVector.value -> PickerEvent.OnPickVector
                AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction.PickVideo.value -> PickerEvent.OnPickVideo
                // Edit and crop need an existing file; a missing path or file throws, which the
                // catch turns into "Error updating mode" rather than "Invalid mode".
                AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction.EditImage.value ->
                    filePath?.let(::File)
                        ?.takeIf { it.exists() }
                        ?.let { PickerEvent.OnEditImage(it) }
                        ?: throw IllegalArgumentException("No file path provided")
                AppConfig.ActivityActions.ExtraKeys.TouchActionKeys.ImagePickAction.CropImage.value ->
                    filePath?.let(::File)
                        ?.takeIf { it.exists() }
                        ?.let { PickerEvent.OnCropImage(it) }
                        ?: throw IllegalArgumentException("No file path provided")
                else -> {
                    AppLogger.error(getTypeName(), "Invalid mode")
                    PickerEvent.OnError("Invalid mode")
                }
            }
            _events.emit(event)
        } catch (err: Exception) {
            AppLogger.errorWithException(getTypeName(), "Error updating mode", err)
            _events.emit(PickerEvent.OnError("Error updating mode"))
        }
    }
}
