/*
 * Turns a requested picker mode into a PickerAction, and copies a picked content URI into the
 * bitmaps folder of the space named in saved state. Results of both paths go to one state flow
 * that observers collect. updateMode checks the mode and, for edit and crop, that the path names
 * an existing file. saveImage streams the URI's content through launchWriteFile, which resolves
 * the storage and reports ImageStored or ErrorResult. All work runs in viewModelScope on the IO
 * dispatcher, so results arrive asynchronously and the flow keeps only the latest action.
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.lansaza.config.KSpaceId
import org.lansaza.config.ThemeDefaults
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.sanitizeFileName
import org.lansaza.lib.extensions.tag
import org.lansaza.storage.ResourceStorage

@HiltViewModel
class BitmapPickerViewModel @Inject constructor(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Starts as null so collectors can tell that no action has been produced yet.
     */
    private val mutableState = MutableStateFlow<PickerAction?>(null)

    val state = mutableState.asStateFlow()

    /**
     * Update mode
     */
    fun updateMode(mode: String?, path: String?) = viewModelScope.launch(Dispatchers.IO) {
        try {
            // A null mode matches no constant and ends in the else branch as an invalid-mode
            // error.
            val result = when (mode?.lowercase()) {
                ThemeDefaults.Intents.BitmapPicker.Extras.Mode.PickImage.value -> PickerAction.PickImage
                ThemeDefaults.Intents.BitmapPicker.Extras.Mode.PickVector.value -> PickerAction.PickVector
                ThemeDefaults.Intents.BitmapPicker.Extras.Mode.PickVideo.value -> PickerAction.PickVideo
                // A missing path or a path to a nonexistent file throws here; the catch below
                // turns it into the generic "Error updating mode" result.
                ThemeDefaults.Intents.BitmapPicker.Extras.Mode.EditImage.value -> PickerAction.EditImage(
                    path?.let { File(it).takeIf { file -> file.exists() } }
                        ?: throw IllegalArgumentException("No file path provided")
                )
                ThemeDefaults.Intents.BitmapPicker.Extras.Mode.CropImage.value -> PickerAction.CropImage(
                    path?.let { File(it).takeIf { file -> file.exists() } }
                        ?: throw IllegalArgumentException("No file path provided")
                )
                else -> {
                    Logger.w(tag(), "Invalid mode")
                    PickerAction.ErrorResult("Invalid mode")
                }
            }
            mutableState.emit(result)
        } catch (e: Exception) {
            Logger.e(tag(), "Error updating mode", e)
            mutableState.emit(PickerAction.ErrorResult("Error updating mode"))
        }
    }

    /**
     * Save the image
     */
    fun saveImage(uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        Logger.d(tag(), "Saving URI: $uri")
        // The name is "IMG" plus the sanitized full URI string, so saving the same URI again
        // overwrites the same file. If the resolver returns null, the copy is skipped and the file
        // stays empty.
        launchWriteFile("IMG${sanitizeFileName(uri.toString())}") { stream ->
            // Copy the content behind the URI into the destination stream
            getApplication<Application>().contentResolver.openInputStream(uri)?.use { input ->
                input.copyTo(stream)
            }
        }
    }

    /**
     * Writes a file named [fileName] into the current space storage using the provided [write] function
     */
    private fun launchWriteFile(
        fileName: String,
        write: (FileOutputStream) -> Unit
    ) = viewModelScope.launch(Dispatchers.IO) {
        // Without this saved-state entry nothing is written and only an error is emitted.
        val spaceName = savedStateHandle.get<String>("kustom.extra.SPACE_ID")
        if (spaceName == null) {
            Logger.w(tag(), "No space ID found")
            mutableState.emit(PickerAction.ErrorResult("No space ID found"))
            return@launch
        }
        val space = KSpaceId.fromFolderName(spaceName)

        Logger.d(tag(), "Storing file on $space storage")
        val storage = ResourceStorage.create(space)
        val destinationFile = File(storage.getBitmapsDir(getApplication<Application>()), fileName)
        try {
            // use closes the stream even when write throws, and failures from opening or copying
            // the URI are caught below.
            destinationFile.outputStream().use(write)
            Logger.d(tag(), "File saved as $fileName")
            // Only the file name and space are reported, so consumers must resolve the file within
            // that space's bitmaps folder.
            mutableState.emit(PickerAction.ImageStored(fileName, space))
        } catch (e: Exception) {
            Logger.e(tag(), "Error saving file", e)
            mutableState.emit(PickerAction.ErrorResult("Error saving file"))
        }
    }
}
