/*
 * Runs an image pick-or-edit flow that ImagePickerViewModel drives through events. onCreate
 * registers one shared result launcher, starts collecting the view model's events, and then passes
 * the mode and file-path extras to updateMode. Each event either opens a system content picker or
 * an in-app editor through that launcher, or ends the activity. A returned URI goes to
 * viewModel.saveUri, and a stored file is sent back to the caller as a kfile URI string. Editor
 * copies are kept in tempFiles and deleted once the activity is finishing.
 */
package org.lansaza.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.lib.AppLogger
import org.lansaza.lib.bitmappicker.ui.ImagePickerViewModel
import org.lansaza.lib.bitmappicker.ui.PickerEvent
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.showToast

@AndroidEntryPoint(ThemedActivity::class)
class BitmapPickerActivity : Hilt_BitmapPickerActivity() {
    companion object {
        /**
         * These arrays are sent as EXTRA_MIME_TYPES; image/gif appears both here and in
         * gifMimeTypes.
         */
        val rasterMimeTypes: Array<String> = arrayOf(
            "image/jpeg",
            "image/png",
            "image/gif",
            "image/webp",
            "image/bmp",
            "image/heif",
        )

        val svgMimeTypes: Array<String> = arrayOf("image/svg+xml")

        val gifMimeTypes: Array<String> = arrayOf("image/gif")
    }

    private val viewModel: ImagePickerViewModel by viewModels()

    /**
     * The content picker and the editor share this one launcher, so both results pass through the
     * same callback.
     */
    private lateinit var uriLauncher: ActivityResultLauncher<Intent>

    /**
     * Editor copies made in cacheDir; they are deleted only when the activity is finishing, so a
     * destroy caused by a configuration change keeps them.
     */
    private val tempFiles = mutableListOf<File>()

    override val analyticsName: String get() = "bitmap_picker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        uriLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // An OK result that carries no URI is treated as an error rather than as a cancel.
                result.data?.data?.let {
                    viewModel.saveUri(it)
                } ?: run {
                    finishWithError("No image selected")
                }
            } else {
                cancelAndFinish()
            }
        }

        lifecycleScope.launch {
            // Collection stops on destroy and restarts when the activity is created again.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.events.collect { event ->
                    handleState(event)
                }
            }
        }

        // Both extras may be null; this call runs after the collector has been launched.
        viewModel.updateMode(
            intent.getStringExtra("org.lansaza.extra.BITMAP_PICKER_MODE"),
            intent.getStringExtra("org.lansaza.extra.BITMAP_PICKER_FILE_PATH"),
        )
    }

    override fun onDestroy() {
        if (isFinishing) {
            tempFiles.forEach { it.delete() }
            tempFiles.clear()
        }
        super.onDestroy()
    }

    private fun handleState(event: PickerEvent?) {
        when (event) {
            is PickerEvent.OnError -> finishWithError("Error: ${event.message}")
            is PickerEvent.OnImageStored -> returnPickedUri(event.fileName, event.spaceId)
            is PickerEvent.OnPickImage -> launchContentPicker(rasterMimeTypes)
            is PickerEvent.OnPickVideo -> launchContentPicker(gifMimeTypes)
            is PickerEvent.OnPickVector -> launchContentPicker(svgMimeTypes)
            is PickerEvent.OnCancel -> cancelAndFinish()
            is PickerEvent.OnCropImage -> launchEditor(event.file, true)
            is PickerEvent.OnEditImage -> launchEditor(event.file)
            // A null event is ignored.
            null -> Unit
        }
    }

    private fun launchEditor(
        file: File,
        crop: Boolean = false,
    ) {
        // createTempFile has already created an empty file, so copyTo needs overwrite = true or it
        // throws FileAlreadyExistsException.
        val temp = File.createTempFile("edit", ".png", cacheDir).apply {
            file.copyTo(this, true)
        }
        tempFiles.add(temp)
        val contentUri = FileProvider.getUriForFile(this, BuildEnv.getFileProviderAuthority(this), temp)
        // setPackage restricts the intent to this app, and EXTRA_OUTPUT is set to the same content
        // URI, so the editor writes back into the temp copy.
        val intent = Intent(if (crop) "org.lansaza.DIALOG_BITMAP_CROP" else Intent.ACTION_EDIT).apply {
            setDataAndType(contentUri, "image/*")
            setPackage(packageName)
            flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        }
        uriLauncher.launch(intent)
    }

    private fun launchContentPicker(types: Array<String>) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types)

        uriLauncher.launch(intent)
    }

    private fun returnPickedUri(
        fileName: String,
        presetSpace: PresetSpace,
    ) {
        val fileUri = buildKfileUri(fileName, presetSpace)

        val data =
            Intent().apply {
                putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", fileUri)
            }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun buildKfileUri(
        fileName: String,
        presetSpace: PresetSpace,
    ) = Uri
        .Builder()
        .scheme("kfile")
        .authority("org.lansaza.space.${presetSpace.folderName}")
        .encodedPath("bitmaps/$fileName")
        .build()
        .toString()

    private fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Errors are logged and shown as a toast, but the caller still receives RESULT_CANCELED.
     */
    private fun finishWithError(error: String) {
        AppLogger.error(getTypeName(), error)
        setResult(Activity.RESULT_CANCELED)
        showToast(this, error)
        finish()
    }
}
