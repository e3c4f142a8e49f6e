package org.lansaza.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import org.lansaza.config.AppSettings
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.options.Theme
import org.lansaza.lib.storagepicker.ui.StoragePickerUI
import org.lansaza.lib.storagepicker.ui.StoragePickerViewModel
import org.lansaza.lib.storagepicker.ui.StoragePickerViewModelFactory
import org.lansaza.lib.theme.KustomTheme

/**
 * Lets the user pick the storage folder (a SAF tree): the folder must take a persistable grant and
 * be writable, then the old storage moves into it and it becomes the storage folder.
 */
class StoragePickerActivity : ThemedActivity() {

    override val analyticsName: String get() = "storage_picker"

    private val viewModel: StoragePickerViewModel by viewModels { StoragePickerViewModelFactory(application) }

    private val pickFolder = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        // A cancelled pick leaves the screen as it is
        uri?.let { viewModel.verifyWritable(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.migrationResult.observe(this) { result ->
            result?.onSuccess { viewModel.migrateStorage(it) }
                ?.onFailure { showToast(this, it.localizedMessage ?: it.toString()) }
        }
        viewModel.selectedUri.observe(this) { uri ->
            if (uri != null) {
                AppSettings.get(this).setStorageUri(uri)
                setResult(Activity.RESULT_OK, Intent().setData(uri))
                finish()
            }
        }
        setContent {
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                StoragePickerUI(
                    viewModel = viewModel,
                    onSelectFolder = { pickFolder.launch(null) },
                    onConfirmFolder = { uri, createFolder -> viewModel.migrateStorage(uri, createFolder) },
                    onSkip = {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    },
                )
            }
        }
    }
}
