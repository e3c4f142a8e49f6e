/*
 * Backs a storage folder picker by checking that a chosen document tree can be written and by
 * moving the app's data folder into it. verifyWritable and migrateStorage both run on the IO
 * dispatcher in viewModelScope. They report through LiveData (migrationResult, selectedUri) or
 * through the uiState flow, which carries the moving flag, progress, a folder-dialog request and
 * errors. migrateStorage may stop early to ask about a Kustom subfolder, so the UI must call it
 * again with createKustomDir set.
 */
package org.lansaza.lib.storagepicker.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.copyTree
import org.lansaza.lib.extensions.findOrCreateChild
import org.lansaza.lib.extensions.findOrCreateFileAtPath
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.openOutputStream
import org.lansaza.lib.extensions.walkRecursive
import java.io.IOException

class StoragePickerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Posted with the final destination folder once migrateStorage finishes without error.
     */
    val selectedUri = MutableLiveData<Uri?>(null)
    /**
     * Null until verifyWritable finishes, then success with the checked URI or failure with the
     * caught exception.
     */
    val migrationResult = MutableLiveData<Result<Uri>?>(null)

    private val uiState = MutableStateFlow(StoragePickerUiState(false))
    val stateFlow = uiState.asStateFlow()

    /**
     * Takes persistent read and write grants on the tree, then writes and deletes a probe file to
     * prove writes work. Any exception along the way becomes a failure result instead of escaping
     * the coroutine.
     */
    fun verifyWritable(dstUri: Uri): Job = viewModelScope.launch(Dispatchers.IO) {
        migrationResult.postValue(
            try {
                val flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                getApplication<Application>().contentResolver.takePersistableUriPermission(dstUri, flags)
                val df = DocumentFile.fromTreeUri(getApplication(), dstUri)
                    ?: throw IOException("Unable to find folder: $dstUri")
                val file = df.findOrCreateFileAtPath("text/plain", ".write_check")
                    ?: throw IOException("Unable to write to folder: $dstUri")
                file.openOutputStream(getApplication())!!.use { os ->
                    os.writer().apply { write(System.currentTimeMillis().toString()) }.flush()
                }
                file.delete()
                Result.success(dstUri)
            } catch (ex: Exception) {
                Result.failure(ex)
            }
        )
    }

    /**
     * Counts source entries first so progress can grow from 0.1 as files are copied. With verify
     * set, it throws if the destination then holds fewer files than the source did.
     */
    private suspend fun copyStorage(srcDf: DocumentFile, dstDf: DocumentFile, verify: Boolean = false) =
        withContext(Dispatchers.IO) {
            var totalFiles = 0
            var copiedFiles = 0
            var total = 0
            srcDf.walkRecursive { f, _ -> total++; if (f.isFile) totalFiles++ }
            // Each beforeCopy call raises progress by 0.9 / total, and total counts folders as
            // well as files: with 10 entries the first call gives 0.1 + 0.09 = 0.19.
            srcDf.copyTree(
                getApplication(),
                dstDf,
                beforeCopy =
                { _, _ ->
                    uiState.update { state ->
                        state.copy(
                            movingData = true,
                            movingProgress = .1f + (.9f / total.toFloat() * (++copiedFiles).toFloat())
                        )
                    }
                }
            )
            if (verify) {
                var resultFiles = 0
                dstDf.walkRecursive { f, _ -> if (f.isFile) resultFiles++ }
                if (resultFiles < totalFiles) {
                    throw IOException("Storage migration incomplete: copied $resultFiles of $totalFiles files. Source left untouched.")
                }
            }
        }

    fun migrateStorage(dstUri: Uri, createKustomDir: Boolean? = null): Job =
        viewModelScope.launch(Dispatchers.IO) {
            val settings = AppSettings.get(getApplication())
            try {
                val srcFolder = settings.getStorageFolder()
                var dstFolder: DocumentFile? = requireNotNull(DocumentFile.fromTreeUri(getApplication(), dstUri)) {
                    IOException("Cannot write to target folder: $dstUri")
                }
                val path = dstUri.path
                // When the chosen folder is not itself named Kustom (any case) and the caller has
                // not decided yet, an existing Kustom child is reused. If none exists, the UI is
                // asked and dstFolder becomes null, so the launch ends at the null check below
                // until migrateStorage is called again with createKustomDir.
                if (path != null && dstFolder?.name?.startsWith("Kustom", true) != true && createKustomDir == null) {
                    val prev = dstFolder?.findFile("Kustom")
                    if (prev == null) {
                        // Let the user decide whether to create a Kustom folder
                        uiState.update {
                            it.copy(movingData = false, showFolderDialog = dstUri)
                        }
                    } else {
                        Logger.debug(logTag, "Using existing Kustom dir inside selected folder")
                    }
                    dstFolder = prev
                } else if (createKustomDir == true) {
                    // Only an explicit true creates or reuses the Kustom child, while false keeps
                    // the selected folder itself.
                    dstFolder = dstFolder?.findOrCreateChild("Kustom")
                }
                // Returns with no state change beyond the dialog request, so the UI keeps showing
                // it.
                if (dstFolder == null) return@launch
                uiState.update {
                    it.copy(movingData = true, movingProgress = .1f, showFolderDialog = null)
                }
                Logger.debug(logTag, "Importing data from ${srcFolder?.uri} to ${dstFolder.uri}")
                if (BuildEnv.isDebug()) delay(1000)
                // Copying is skipped when there is no current storage folder or when it already is
                // the destination, but the subfolders below are still created.
                if (srcFolder != null && srcFolder.uri != dstFolder.uri) {
                    copyStorage(srcFolder, dstFolder, verify = settings.getStorageFolder() != null)
                    // A failed marker write is only logged, so it never fails a copy that already
                    // succeeded.
                    try {
                        val markerFile = DocumentFile.fromFile(settings.getMigratedMarkerFile())
                        markerFile.openOutputStream(getApplication())?.use { os ->
                            os.writer().run {
                                write("Migrated ${System.currentTimeMillis()} to $dstFolder")
                                flush()
                            }
                        }
                    } catch (ex: Exception) {
                        Logger.error(logTag, "Unable to write migration file", ex)
                    }
                }
                // Ensures the standard subfolders exist in the destination whether or not anything
                // was copied.
                dstFolder.findOrCreateChild("fonts")
                dstFolder.findOrCreateChild("icons")
                dstFolder.findOrCreateChild("autosave")
                dstFolder.findOrCreateChild(PresetVariant.getNestedPresetVariant().folderName)
                dstFolder.findOrCreateChild(BuildEnv.current().presetVariant.folderName)
                selectedUri.postValue(dstFolder.uri)
            } catch (ex: Exception) {
                // Any failure, including an incomplete copy caught by verification, clears the
                // moving flag and exposes the exception as the only error message.
                uiState.update {
                    Logger.error(logTag, "Unable to migrate storage", ex)
                    it.copy(movingData = false, errorMessages = listOf(ex))
                }
            }
        }
}
