/*
 * Loads an image from a content Uri into a Bitmap held in UI state, and writes an edited Bitmap
 * back over that same Uri as PNG. loadImage must run first: it stores the Uri that saveBitmap
 * later reads, and saveBitmap reports an error effect when none was stored. Results reach the UI
 * through two flows: state carries the decoded bitmap and error messages, while effect holds the
 * latest outcome, such as an error, a saved Uri or a dismissal. Decoding and writing run on the IO
 * dispatcher.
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
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.theme.widgets.UiMessageHost

@HiltViewModel
class ImageCropViewModel
    @Inject
    constructor(
        application: Application,
    ) : AndroidViewModel(application),
        UiMessageHost {
        // Every change goes through update, so each new state is a copy of the current one.
        private val mutableState = MutableStateFlow(BitmapCropUIState())
        val state = mutableState.asStateFlow()

        // Null until the first outcome is set.
        private val mutableEffect = MutableStateFlow<CropEffect?>(null)
        val effect = mutableEffect.asStateFlow()

        // Set by loadImage when it receives a non-null Uri, and read by saveBitmap as the target
        // to overwrite.
        private var imageUri: Uri? = null

        /**
         * Removes the items with the given id from the state.
         *
         * @param id The id of the item to remove.
         */
        override fun removeMessage(id: Long) {
            // Keeps every message whose id differs, so all entries sharing the id are dropped, and
            // an unknown id leaves the list unchanged.
            mutableState.update { current ->
                current.copy(
                    errorMessages = current.errorMessages.filter { it.id != id },
                )
            }
        }

        fun loadImage(uri: Uri?) =
            viewModelScope.launch(Dispatchers.IO) {
                if (uri != null) {
                    // Stored before decoding, so it stays set even if decoding then throws.
                    imageUri = uri
                    try {
                        val bmp =
                            decodeBitmap(
                                context = getApplication(),
                                uri = uri,
                            )
                        // Decoding stays on IO; the decoded bitmap is published from a child
                        // coroutine on the main dispatcher.
                        launch(Dispatchers.Main) {
                            mutableState.update { current ->
                                current.copy(
                                    bitmap = bmp,
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Any decode failure is logged and reported as an error effect, and the
                        // state keeps its previous bitmap.
                        AppLogger.errorWithException(getTypeName(), "Error loading image", e)
                        mutableEffect.update { CropEffect.ErrorEffect("Error loading image") }
                    }
                } else {
                    mutableEffect.update { CropEffect.ErrorEffect("No image selected") }
                }
            }

        fun selectUri(uriString: String) =
            viewModelScope.launch(Dispatchers.IO) {
            }

        // Chooses the decoder by API level: below Android P (API 28) it uses the deprecated
        // MediaStore call, which the suppression covers, and from P on it uses ImageDecoder with a
        // source built on the content resolver. Either path throws on failure, and loadImage
        // catches it.
        @Suppress("DEPRECATION")
        private fun decodeBitmap(
            context: Context,
            uri: Uri,
        ): Bitmap =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            } else {
                val source = ImageDecoder.createSource(context.contentResolver, uri)
                ImageDecoder.decodeBitmap(source)
            }

        fun saveBitmap(bitmap: Bitmap) =
            viewModelScope.launch(Dispatchers.IO) {
                // Copied into a local so that the null check and the write see the same value,
                // even if loadImage replaces the Uri in the meantime.
                val selectedUri = imageUri
                if (selectedUri == null) {
                    mutableEffect.update { CropEffect.ErrorEffect("No image selected") }
                    return@launch
                }
                try {
                    val context = getApplication<Application>()
                    // Mode "wt" writes over the source image. PNG is lossless, so the quality value
                    // 100 has no effect.
                    context.contentResolver.openOutputStream(selectedUri, "wt")?.use {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                    mutableEffect.update { CropEffect.ImageSavedEffect(uri = selectedUri) }
                } catch (e: Exception) {
                    AppLogger.errorWithException(getTypeName(), "Error saving bitmap", e)
                    mutableEffect.update { CropEffect.ErrorEffect("Error saving bitmap") }
                }
            }

        // Runs on viewModelScope's default Main dispatcher; emit on a StateFlow simply sets its
        // value.
        fun dismiss() =
            viewModelScope.launch {
                mutableEffect.emit(CropEffect.DismissEffect)
            }
    }
