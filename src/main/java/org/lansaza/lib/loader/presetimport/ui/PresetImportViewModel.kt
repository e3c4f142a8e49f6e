/*
 * Drives a preset import screen in two steps. loadPreset copies the chosen preset into the app's
 * external cache, reads it as a zip archive and fills a Ready status with the preset info and
 * thumbnail found in its entries. importPreset then copies that cached file into a variant folder
 * under the configured storage folder, or asks before overwriting an existing file. Screen state
 * is published through a StateFlow, while one-shot outcomes such as success, failure, an overwrite
 * request or Idle go through a LiveData that starts at null.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.core.net.toFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugLicenseProvider
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.clearCacheEntry
import org.lansaza.lib.extensions.fileBaseName
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.forEachEntry
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.openOutputStream
import org.lansaza.lib.serialization.JsonSerializer

@HiltViewModel
class PresetImportViewModel @Inject constructor(
    application: Application,
    billingConfig: DebugLicenseProvider,
    private val deviceConfig: AppSettings,
) : AndroidViewModel(application) {

    /**
     * isPro is read from the billing config once, when the view model is built.
     */
    private val _uiState = MutableStateFlow(
        PresetImportUIState(
            isPro = billingConfig.isPro,
        )
    )

    val uiState: StateFlow<PresetImportUIState> = _uiState.asStateFlow()

    /**
     * Null means no outcome yet. Background work uses postValue, while launchPostEvent sets the
     * value on the main thread.
     */
    private val _events = MutableLiveData<PresetImportResult?>(null)

    val importResult = _events

    /**
     * Built on first use, which is the first info entry that readPresetInfo parses.
     */
    private val gson: Gson by lazy {
        JsonSerializer.build()
    }

    /**
     * Each matching zip entry calls this separately, so info and thumbnail arrive one at a time.
     * The elvis operators keep whichever of them an earlier call already set.
     */
    private fun applyPresetInfo(uri: Uri, info: PresetInfo? = null, bitmap: Bitmap? = null) {
        // decodeStream can return null for unreadable image data, and then any earlier thumbnail
        // stays.
        val bitmapPainter = bitmap?.let { BitmapPainter(it.asImageBitmap()) }
        _uiState.update { currentState ->
            val content = currentState.status

            val newContent =
                if (content is PresetImportStatus.Ready) {
                    content.copy(
                        presetInfo = info ?: content.presetInfo,
                        thumbnail = bitmapPainter ?: content.thumbnail,
                    )
                } else {
                    // With no Ready status yet, a new one is built from the temp file uri, and its
                    // variant comes from that uri's last path segment.
                    PresetImportStatus.Ready(
                        uri = uri,
                        variant = PresetVariant.fromPath(uri.lastPathSegment.orEmpty()),
                        presetInfo = info,
                        thumbnail = bitmapPainter,
                    )
                }
            currentState.copy(
                status = newContent
            )
        }
    }

    /**
     * Used from loadPreset's catch block to switch to the main thread before setting the LiveData
     * value directly.
     */
    private fun launchPostEvent(event: PresetImportResult) = viewModelScope.launch(Dispatchers.Main) {
        _events.value = event
    }

    fun importPreset(uri: Uri, fileName: String, presetVariant: PresetVariant, overwrite: Boolean = false) =
        viewModelScope.launch(Dispatchers.IO) {

        val typeName = this.getTypeName()
        // Without a storage folder, the result is Idle and nothing is copied.
        val storageFolder = deviceConfig.getStorageFolder()
            ?: return@launch _events.postValue(PresetImportResult.Idle)
        val folder = storageFolder.findOrCreateChild(presetVariant.folderName)
        folder?.clearCacheEntry()
        var targetFile = folder?.findFile(fileName)
        if (targetFile != null) {
            // An existing file is kept unless overwrite is set. The result asks before
            // overwriting and nothing is copied.
            if (!overwrite) {
                _events.postValue(PresetImportResult.RequestOverwrite(uri, fileName, presetVariant))
                return@launch
            }
        } else {
            // Created with a generic binary MIME type under the requested name.
            targetFile = folder?.createFile("application/octet-stream", fileName)
            AppLogger.info(typeName, "Created file $fileName: ${targetFile?.uri}")
        }

        AppLogger.info(typeName, "Import $uri [$fileName] => ${targetFile?.uri}")

        // Reached when the variant folder could not be found or created, or when createFile
        // returned null.
        if (targetFile == null) {
            _events.postValue(PresetImportResult.Failed(IOException("Error creating file")))
            return@launch
        }

        // Clears the Ready status before the copy starts.
        _uiState.update { it.copy(status = PresetImportStatus.Idle) }

        val ctx = getApplication<Application>()
        // The uri must have the file scheme, such as the cache copy that loadPreset produces with
        // Uri.fromFile.
        val file = uri.toFile()
        try {
            val inputStream = FileInputStream(file)
            inputStream.use {
                targetFile.openOutputStream(ctx)?.use { os ->
                    it.copyTo(os)
                }
            }
            val presetUri = Uri.Builder()
                .scheme("kfile")
                .authority("org.lansaza.sdcard")
                .appendPath(presetVariant.folderName)
                .appendPath(fileName)
                .build()
            _events.postValue(PresetImportResult.Success(presetUri))
        } catch (e: Exception) {
            AppLogger.errorWithException(typeName, "Error importing preset", e)
            _events.postValue(PresetImportResult.Failed(e))
        } finally {
            // The cache copy is removed after both success and failure. The overwrite-request
            // return happens earlier, so the copy survives for a later call with overwrite set to
            // true.
            file.delete()
        }
    }

    fun loadPreset(uri: Uri? = null) = viewModelScope.launch(Dispatchers.IO) {
        val typeName = this.getTypeName()
        AppLogger.info(typeName, "Loading preset $uri")
        val ctx = getApplication<Application>()

        try {
            // A null uri is reported as Failed through the catch block below.
            if (uri == null) throw IOException("This preset is not valid")

            val variant = PresetVariant.fromPath(uri.lastPathSegment.orEmpty())

            // Entry names from both the wallpaper and widget variants are accepted, whatever
            // variant the uri suggests. The info entry is parsed as JSON, the display entry is
            // decoded as an image, and all other entries are skipped.
            fun processZipEntry(entry: ZipEntry, zipInput: InputStream, tempUri: Uri) =
                when (entry.name) {
                    PresetVariant.getWallpapers().getEntryName(),
                    PresetVariant.getWidgets().getEntryName(),
                    -> {
                        applyPresetInfo(tempUri, info = readPresetInfo(zipInput))
                    }
                    PresetVariant.getWallpapers().getDisplayExtra(ctx),
                    PresetVariant.getWidgets().getDisplayExtra(ctx),
                    -> {
                        applyPresetInfo(tempUri, bitmap = BitmapFactory.decodeStream(zipInput))
                    }
                    else -> {}
                }

            // The file's base name is used, with "preset" when the uri has no last path segment.
            val name = uri.lastPathSegment?.fileBaseName() ?: "preset"
            val folder = File(ctx.externalCacheDir, "import").apply { mkdirs() }
            // The extension comes from the variant key, so a later fromPath call on this file name
            // can find the variant again.
            val tempFile = File(folder, "$name.${variant.key()}")
            // Copy the picked preset into the cache so it can be scanned as a zip file
            ctx.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            // This cache uri becomes the Ready status uri, which importPreset later turns back
            // into a File.
            val tempUri = Uri.fromFile(tempFile)
            AppLogger.info(typeName, "Scanning preset $tempUri")
            ZipInputStream(tempFile.inputStream()).use { zip ->
                zip.forEachEntry { entry, inputStream ->
                    processZipEntry(entry, inputStream, tempUri)
                }
            }
        } catch (e: Exception) {
            AppLogger.errorWithException(typeName, "Error loading preset", e)
            launchPostEvent(PresetImportResult.Failed(e))
        }
    }

    /**
     * The first key of the top-level object must be preset_info, and its value is read into
     * PresetInfo. For example, {"preset_info":{...}} parses, while
     * {"version":1,"preset_info":{...}} throws an IOException that ends up in loadPreset's catch
     * block.
     */
    private fun readPresetInfo(stream: InputStream): PresetInfo {
        // The reader is never closed, which leaves the zip stream open for the entries that
        // follow.
        val reader = JsonReader(InputStreamReader(stream, StandardCharsets.UTF_8).buffered())
        reader.beginObject()
        val name = reader.nextName()
        if (name == "preset_info") {
            return gson.fromJson<PresetInfo>(reader, PresetInfo::class.java)
        } else {
            throw IOException("Invalid preset")
        }
    }
}
