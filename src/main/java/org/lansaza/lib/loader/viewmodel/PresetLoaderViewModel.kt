/*
 * Imports a preset archive picked through a content Uri into the app's storage for a
 * PresetVariant, off the main thread. importPreset checks the file name, test-reads the archive,
 * and then copies the raw bytes into the variant's storage directory. The outcome is posted to
 * result on the main thread.
 */
package org.lansaza.lib.loader.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.AppSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.findOrCreateFile
import org.lansaza.lib.extensions.getDisplayName
import org.lansaza.lib.extensions.openEntry
import org.lansaza.lib.extensions.openOutputStream

class PresetLoaderViewModel(application: Application) : AndroidViewModel(application) {

    data class IOTaskResult(
        val message: String? = null,
        val exception: Exception? = null
    )

    /**
     * Null until the first import finishes; a finished import replaces it with a message or an
     * exception.
     */
    var result = MutableLiveData<IOTaskResult?>(null)

    fun importPreset(presetVariant: PresetVariant, uri: Uri) = viewModelScope.launch(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        val resolver = ctx.contentResolver
        val fileName = uri.getDisplayName(ctx)
        /**
         * Only IOException becomes a result; any other exception escapes the coroutine and nothing
         * is posted.
         */
        val result = try {
            // Case-insensitive, so a name that differs only in letter case passes.
            if (!fileName.equals(presetVariant.getFileName(), true)) {
                throw IOException("Invalid file name $fileName, must be ${presetVariant.getFileName()}")
            }

            // The archive is opened once only to find an entry under either variant's authority
            // and parse it, so a failure here ends the import before anything is written.
            ZipInputStream(resolver.openInputStream(uri)).use { zis ->
                zis.openEntry(PresetVariant.Base.authority, PresetVariant.Alternate.authority)
                PresetInfo.read(zis)
            }

            val targetName = fileName.removeSuffix(".zip")
            val targetDir = AppSettings[ctx].getStorageDocument(presetVariant.getDirectory())
                ?: throw IOException("Unable to write target file $targetName")

            val targetFile = targetDir.findOrCreateFile("application/octet-stream", targetName)
                ?: throw IOException("Unable to write target file $targetName")

            // The Uri is opened a second time because the check above closed its stream; a null
            // output or input stream leaves the chain null and ends in the IOException.
            targetFile.openOutputStream(ctx)?.use { targetOutputStream ->
                resolver.openInputStream(uri)?.use { sourceInputStream ->
                    sourceInputStream.copyTo(targetOutputStream)
                }
            } ?: throw IOException("Unable to write target file $targetName")

            // For example, pack.preset.zip gives targetName pack.preset and message pack; a name
            // with no dot is used whole.
            IOTaskResult(targetName.substringBeforeLast('.'))
        } catch (ex: IOException) {
            IOTaskResult(exception = ex)
        }
        /**
         * LiveData.value may only be set on the main thread, hence the hop from the IO dispatcher.
         */
        launch(Dispatchers.Main) {
            this@PresetLoaderViewModel.result.value = result
        }
    }
}
