/*
 * Decodes an image from a content uri into uiState and writes an edited Bitmap back to that uri as
 * PNG. loadImage stores the uri in selectedUri, and saveBitmap later writes to it, so an image
 * must be loaded before saving. Outcomes reach the UI through events, which holds only the latest
 * error, cancel or saved uri.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import errormessages.BatchExecutor
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.tag

@HiltViewModel
class BitmapCropViewModel
    @Inject
    constructor(
        application: Application,
    ) : AndroidViewModel(application),
            BatchExecutor {
        // Written only by loadImage and read by saveBitmap; it stays null until a non-null uri is
        // loaded.
        private var selectedUri: Uri? = null

        private val _uiState = MutableStateFlow(BitmapCropUIState())
        val uiState: StateFlow<BitmapCropUIState> = _uiState.asStateFlow()

        // Starts as null; a StateFlow skips a value equal to the current one, so sending the same
        // event twice notifies collectors once.
        private val _events = MutableStateFlow<BitmapCropEvent?>(null)
        val events: StateFlow<BitmapCropEvent?> = _events.asStateFlow()

        // Removes every error message whose id matches; an unknown id leaves the list as it was.
        override fun removeItem(id: Long) {
            _uiState.update {
                it.copy(
                    errorMessages =
                        it.errorMessages
                            .filter { it.id != id },
                )
            }
        }

        fun cancel() =
            viewModelScope.launch {
                _events.emit(BitmapCropEvent.OnCancel)
            }

        // ImageDecoder exists only from API 28, so older devices use the MediaStore call; both
        // read through the content resolver.
        @Throws(IOException::class)
        private fun decodeBitmap2(
            context: Context,
            uri: Uri,
        ): Bitmap =
            if (Build.VERSION.SDK_INT < 28) {
                MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            } else {
                val source = ImageDecoder.createSource(context.contentResolver, uri)
                ImageDecoder.decodeBitmap(source)
            }

        // Writes the bitmap as PNG back to the selected uri
        fun saveBitmap(bitmap: Bitmap): Job =
            viewModelScope.launch(Dispatchers.IO) {
                // The local copy lets the null check smart-cast, since selectedUri is a mutable
                // property.
                val uri = selectedUri
                if (uri == null) {
                    _events.value = BitmapCropEvent.OnError("No image selected")
                    return@launch
                }
                try {
                    // Mode "wt" writes over the existing content; PNG is lossless, so the quality
                    // value 100 does not change the output.
                    getApplication<Application>().contentResolver.openOutputStream(uri, "wt")?.use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                    // Success is reported by sending back the uri that was written.
                    _events.value = BitmapCropEvent.OnSelectUri(uri)
                } catch (e: Exception) {
                    Logger.d(tag(), "Error saving bitmap", e)
                    _events.value = BitmapCropEvent.OnError("Error saving bitmap")
                }
            }

        fun parseUri(uriString: String) =
            viewModelScope.launch(Dispatchers.IO) {
            }

        fun loadImage(uri: Uri?) =
            viewModelScope.launch(Dispatchers.IO) {
                if (uri != null) {
                    selectedUri = uri
                    try {
                        // Decoding runs on the IO dispatcher, and the bitmap is then set on Main
                        // in a child coroutine; any decoding exception skips that update.
                        val bitmap = decodeBitmap2(getApplication(), uri)
                        launch(Dispatchers.Main) {
                            _uiState.update {
                                it.copy(bitmap = bitmap)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.d(tag(), "Error loading image", e)
                        _events.value = BitmapCropEvent.OnError("Error loading image")
                    }
                } else {
                    // A null uri leaves selectedUri as it was, so a later saveBitmap writes to the
                    // previously loaded image.
                    _events.value = BitmapCropEvent.OnError("No image selected")
                }
            }
    }
