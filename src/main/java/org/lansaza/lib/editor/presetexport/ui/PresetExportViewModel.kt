/*
 * Holds the state of the preset export screen and runs the two exports. All screen data lives in
 * one MutableStateFlow of PresetExportUiState that each setter replaces with a copy, while one-off
 * results go out through a LiveData of ExportState. The screen feeds in the layer module, preset
 * info, credentials, image options and preview, then calls exportPreset to write a preset file
 * into the variant's folder under the storage folder, or exportImage to render a PNG into the
 * cache directory and build a share intent. Both exports run on the IO dispatcher, set
 * exportAction to Saving while working and reset it on failure, and add failures to errorMessages.
 * The export mode used last is stored in settings and restored by load.
 */
package org.lansaza.lib.editor.presetexport.ui

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.feature.auth.AccountInfo
import org.lansaza.lib.Logger
import org.lansaza.lib.editor.preview.widget.PresetPreviewState
import org.lansaza.lib.editor.settings.PresetEditorSettings
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.writeToFile
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.PresetExporter
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.lib.theme.widgets.UiMessageHost

@HiltViewModel
class PresetExportViewModel
@Inject
constructor(
    application: Application,
    private val settings: PresetEditorSettings,
    private val deviceConfig: AppSettings,
    billingConfig: LicenseDebugSettings,
) : AndroidViewModel(application), UiMessageHost {
    // isPro is read from billingConfig only once, when the view model is built.
    private val state =
        MutableStateFlow(
            PresetExportUiState(
                isPro = billingConfig.isPro(),
        ),
        )
    val uiState = state.asStateFlow()
    // Filled with postValue because the export coroutines run on the IO dispatcher.
    private val events = MutableLiveData<ExportState>()

    fun events(): LiveData<ExportState> = events

    init {
        viewModelScope.launch(Dispatchers.IO) {
            settings.observeSettings().collect { key ->
                state.update { prev ->
                    when (key) {
                        else -> {
                            prev
                        }
                    }
                }
            }
        }
    }

    fun setExportMode(exportMode: ExportMode) {
        state.update { it.copy(exportMode = exportMode) }
        // Rebuilds the preview with the current root view and selection, so its size follows the
        // new mode: IMAGE mode gets imageWidth and imageHeight, any other mode gets null.
        setPreview(state.value.previewState?.rootView, state.value.previewState?.selectedViewId)
    }

    fun setLayerModule(module: LayerModule) {
        state.update { it.copy(module = module) }
    }

    fun setPreview(
        view: View? = null,
        selectedViewId: Int? = null,
    ) {
        // A fresh PresetPreviewState is built instead of copying the old one, so fields not set
        // here, such as timeStamp, go back to their defaults. A view that is not a ViewGroup
        // becomes a null rootView.
        state.update {
            it.copy(
                previewState =
                    PresetPreviewState(
                        rootView = view as? ViewGroup,
                        selectedViewId = selectedViewId,
                        previewWidth = if (it.exportMode == ExportMode.IMAGE) it.imageWidth else null,
                        previewHeight = if (it.exportMode == ExportMode.IMAGE) it.imageHeight else null,
                        backgroundPainterFactory = { _ ->
                            ColorPainter(Color.Transparent)
                        },
                    ),
            )
        }
    }

    fun updatePreviewTimestamp() {
        // Does nothing while there is no preview; otherwise the new timestamp gives collectors a
        // changed preview value.
        state.update { it.copy(previewState = it.previewState?.copy(timeStamp = System.currentTimeMillis())) }
    }

    fun setImageOptions(imageOptions: ImageOptions) {
        state.update {
            // Keeps the preset aspect ratio when the ratio lock is on
            val newOptions =
                when {
                    // Toggling the lock in either direction recomputes the height from the width.
                    // With aspectRatio 2.0 and width 1000, the height becomes 500.
                    it.imageOptions.lockRatio != imageOptions.lockRatio ->
                        imageOptions.copy(
                            height = (imageOptions.width / it.aspectRatio).toInt(),
                        )
                    // While locked, a changed width sets the height and a changed height sets the
                    // width. If both changed, the width wins.
                    imageOptions.lockRatio &&
                        (
                            imageOptions.width != it.imageOptions.width ||
                                imageOptions.height != it.imageOptions.height
                            ) ->
                        if (imageOptions.width != it.imageOptions.width) {
                            // With aspectRatio 2.0, width 800 gives height 400, and height 300
                            // gives width 600. toInt truncates fractions.
                            imageOptions.copy(height = (imageOptions.width / it.aspectRatio).toInt())
                        } else {
                            imageOptions.copy(width = (imageOptions.height * it.aspectRatio).toInt())
                        }
                    else -> imageOptions
                }
            // The preview size follows the adjusted options, but only if a preview already exists.
            it.copy(
                previewState =
                it.previewState?.copy(
                    previewWidth = newOptions.width,
                    previewHeight = newOptions.height,
                ),
                imageOptions = newOptions,
            )
        }
    }

    fun setPresetVariant(presetVariant: PresetVariant) {
        state.update { it.copy(presetVariant = presetVariant) }
    }

    fun setPresetInfo(presetInfo: PresetInfo) {
        state.update { it.copy(presetInfo = presetInfo) }
    }

    fun setPresetLoading(loading: Boolean) {
        // When loading starts and a user is logged in, author and email are overwritten with the
        // account's values. Ending loading leaves the info as it is.
        state.update {
            it.copy(
                presetLoading = loading,
                presetInfo =
                    if (loading && it.loggedInUser != null) {
                        it.presetInfo.copy(author = it.loggedInUser.name, email = it.loggedInUser.email)
                    } else {
                        it.presetInfo
                    },
            )
        }
    }

    fun setCredentials(
        user: AccountInfo?,
        @DrawableRes loginIcon: Int,
    ) {
        // A null user clears loggedInUser but keeps the author and email already in presetInfo.
        state.update {
            it.copy(
                presetInfo =
                    user?.let { session ->
                        it.presetInfo.copy(author = session.name, email = session.email)
                    } ?: it.presetInfo,
                loggedInUser = user,
                loginIconRes = loginIcon,
            )
        }
    }

    fun setExportEnabled(enabled: Boolean) {
        state.update { it.copy(exportEnabled = enabled) }
    }

    /** A protected (read-only) export is locked to the author's account. */
    fun setReadOnly(readOnly: Boolean) {
        state.update { it.copy(readOnly = readOnly) }
    }

    /** Protecting an export needs a signed-in author, so it is offered only where login is. */
    fun setLoginEnabled(enabled: Boolean) {
        state.update { it.copy(readOnlyAvailable = enabled) }
    }

    /** Starts in the export mode used last. */
    fun load(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // Matches the saved string against each mode's toString. A missing or unknown value
            // leaves the current mode in place.
            ExportMode.entries.firstOrNull { it.toString() == settings.getLastExportMode() }?.let {
                state.update { prev -> prev.copy(exportMode = it) }
            }
        }

    fun consumePendingResult(): Boolean {
        // Returns true only if there was a pending effect to clear, so the caller can tell whether
        // anything was dismissed.
        if (state.value.exportAction != null) {
            state.update { it.copy(exportAction = null) }
            return true
        }
        return false
    }

    fun setExportResult(resource: PresetExportEffect?) {
        state.update { it.copy(exportAction = resource) }
    }

    override fun removeMessage(id: Long) {
        // Removes every message with this id. An unknown id leaves the list unchanged.
        state.update { it.copy(errorMessages = it.errorMessages.filter { message -> message.id != id }) }
    }

    fun exportPreset(
        overwrite: Boolean? = null,
        rememberChoice: Boolean = false,
    ): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // overwrite null means using the saved preference. Without a storage folder, only a
            // Failed event is posted and the state is not touched.
            if (deviceConfig.getStorageFolder() == null) {
                events.postValue(ExportState.Failed)
                return@launch
            }
            // The mode is recorded before any check, so failed attempts still count as the last
            // mode used.
            settings.setLastExportMode(ExportMode.PRESET.toString())
            val current = state.value
            // If this resolves to null and the file already exists, the user is asked first, and
            // the export runs again once they choose.
            val overwriteExisting = overwrite ?: settings.shouldOverwriteOnExport()
            val folder = deviceConfig.getStorageFolder()?.findOrCreateChild(current.presetVariant.folderName)
            val existing = folder?.findFile(current.fileName)
            // Ask the user what to do with an already existing file
            if (existing != null && existing.exists() && overwriteExisting == null) {
                state.update {
                    // Stops here; the screen answers the prompt by calling exportPreset again with
                    // an explicit overwrite value.
                    it.copy(exportAction = PresetExportEffect.PresetAlreadyExists(existing.name, ExportMode.PRESET))
                }
                return@launch
            }
            // The validity check comes after the existing-file prompt, so the prompt can appear
            // even when the info is invalid.
            if (!current.canExport() || current.module == null) {
                postError(Error("Can't export preset, info is not valid"))
                return@launch
            }
            val exporter =
                PresetExporter.Builder(current.module)
                    .setLocked(current.readOnly)
                    .setTitle(current.presetInfo.title)
                    .setDescription(current.presetInfo.description)
                    .setAuthor(current.presetInfo.author)
                    .setEmail(current.presetInfo.email)
                    .build()
            // Saving is set only after all checks pass. Every path below resets it.
            state.update { it.copy(exportAction = PresetExportEffect.Saving) }
            try {
                // Bitmaps are made before the target name is chosen or anything is written.
                exporter.createBitmaps()
                // A new unique name is used only when the file exists and overwriting was not
                // chosen (false). With true, or when no file exists, the preset name is reused.
                val fileName =
                    if (existing != null && existing.exists() && overwriteExisting != true) {
                        uniqueFileName(folder, current.fileName)
                    } else {
                        current.fileName
                    }
                val written =
                    folder?.writeToFile(getApplication<Application>(), fileName) { stream ->
                        exporter.export(BufferedOutputStream(stream))
                    }
                // Null covers both a missing folder and writeToFile returning null.
                if (written == null) {
                    state.update { it.copy(exportAction = null) }
                    postError(IOException("Export failed: no data written"))
                    return@launch
                }
                // The choice is stored as the default only when the caller gave an explicit
                // overwrite value.
                if (rememberChoice && overwrite != null) {
                    settings.setDefaultExportAction(overwrite)
                }
                state.update { it.copy(exportAction = null) }
                // Idle is the success event for a preset export.
                events.postValue(ExportState.Idle)
            } catch (e: Exception) {
                state.update { it.copy(exportAction = null) }
                postError(e)
            }
        }

    fun exportImage(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            // Saving is set before validation, so the invalid branch below has to reset it.
            state.update { it.copy(exportAction = PresetExportEffect.Saving) }
            settings.setLastExportMode(ExportMode.IMAGE.toString())
            val state = state.value
            val context = getApplication<Application>()
            if (state.canExport() && state.module != null) {
                try {
                    // Renders at the current imageWidth and imageHeight, which setImageOptions
                    // keeps in ratio when the lock is on.
                    val bitmap = state.module.createBitmap(state.imageWidth.toFloat(), state.imageHeight.toFloat())
                    // Each export of the same preset name reuses this cache file and replaces its
                    // contents.
                    val imgFile = File(context.cacheDir, "${state.fileName}.png")
                    imgFile.outputStream().use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    }
                    // Wraps the cache file in a FileProvider content URI so another app can
                    // receive it through the send intent.
                    val contentUri =
                        FileProvider.getUriForFile(
                            context,
                            BuildEnv.getFileProviderAuthority(context),
                            imgFile,
                        )
                    val sendIntent: Intent =
                        Intent(Intent.ACTION_SEND).apply {
                            setDataAndType(contentUri, "image/*")
                            putExtra(Intent.EXTRA_STREAM, contentUri)
                        }
                    events.postValue(ExportState.ReadyToShare(sendIntent))
                } catch (e: Exception) {
                    this@PresetExportViewModel.state.update { it.copy(exportAction = null) }
                    postError(Error("Error while creating image", e))
                }
            } else {
                this@PresetExportViewModel.state.update { it.copy(exportAction = null) }
                postError(Error("Can't export preset, info is not valid"))
            }
        }

    /**
     * Reports an error in the UI
     */
    fun postError(error: Throwable) {
        Logger.d(logTag, "Error while exporting", error)
        // The message is the throwable's localizedMessage, so a wrapping Error shows its own text
        // rather than its cause's.
        state.update { it.copy(errorMessages = it.errorMessages + UiMessage(message = error.localizedMessage)) }
    }
}
