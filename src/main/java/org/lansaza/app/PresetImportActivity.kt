/*
 * Imports a preset from the URI this activity was started with. A Compose screen is shown while
 * the activity reacts to each import result the view model publishes. onCreate registers the
 * result observer, sets the content, then starts the load. Each result state either opens another
 * screen, shows a dialog, or closes the activity. A confirmed overwrite runs the import again, and
 * its outcome comes back through the same observer.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dagger.hilt.android.AndroidEntryPoint
import resources.R.string
import org.lansaza.lib.extensions.createAlertDialog
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.loader.presetimport.ui.PresetImportUI
import org.lansaza.lib.loader.presetimport.ui.PresetImportResult
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme

/**
 * With the Hilt Gradle plugin, Hilt generates Hilt_PresetImportActivity as a subclass of
 * ThemedBaseActivity, so this class inherits that base through the generated parent.
 */
@AndroidEntryPoint(ThemedBaseActivity::class)
class PresetImportActivity : Hilt_PresetImportActivity() {

    /**
     * The activity-scoped view model outlives configuration changes, so an import in progress is
     * not restarted by rotation.
     */
    private val viewModel: PresetImportViewModel by viewModels()

    override val analyticsName: String
        get() = "loader_import"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is registered before loadPreset so the load's result reaches handleUiState.
        // Binding it to this lifecycle stops callbacks once the activity is destroyed.
        viewModel.importResult.observe(this, this::handleUiState)

        setContent {
            onCreateContent()
        }

        // The launch intent's data URI is handed over as is, and may be null.
        viewModel.loadPreset(intent.data)
    }

    private fun handleUiState(state: PresetImportResult?) {
        when (state) {
            is PresetImportResult.Idle -> {
                // Idle opens the storage picker dialog, and this activity stays open behind it.
                startAction("org.lansaza.DIALOG_STORAGE_PICKER")
            }
            is PresetImportResult.Success -> {
                // The loader is started with the imported preset's URI before finish(), so this
                // activity leaves the back stack.
                startAction("org.lansaza.APP_LOADER") { putPresetUriExtra(state, this) }
                finish()
            }
            is PresetImportResult.Failed -> {
                // The error dialog's OK button closes the activity through onErrorDismissed.
                createAlertDialog()
                    .setTitle(string.error)
                    .setMessage(state.throwable.localizedMessage)
                    .setPositiveButton(android.R.string.ok) { _, _ -> onErrorDismissed() }
                    .show()
            }
            is PresetImportResult.RequestOverwrite -> {
                // Confirming the overwrite re-runs the import, while Cancel closes the activity.
                createAlertDialog()
                    .setTitle(string.action_overwrite)
                    .setMessage(getString(string.export_dialog_file_exists) + ": " + state.fileName)
                    .setPositiveButton(string.action_overwrite) { _, _ -> onOverwriteConfirmed(state) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> onOverwriteCancelled() }
                    .show()
            }
            // No state yet, nothing to show
            null -> {}
        }
    }

    private fun onErrorDismissed() {
        finish()
    }

    private fun onOverwriteConfirmed(state: PresetImportResult.RequestOverwrite) {
        // The same target, name and variant are passed with the overwrite flag true, and the new
        // result arrives through handleUiState again.
        viewModel.importPreset(state.targetPresetUri, state.fileName, state.presetVariant, true)
    }

    private fun onOverwriteCancelled() {
        finish()
    }

    private fun putPresetUriExtra(state: PresetImportResult.Success, intent: Intent) {
        // With CLEAR_TOP, a loader already in the task is brought forward and the activities above
        // it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The URI travels as a string under this key, so the receiver must parse it back.
        intent.putExtra("kustom.extra.PRESET_URI", state.targetPresetUri.toString())
    }

    @Composable
    private fun onCreateContent() {
        // DARK_NEW is used when getCurrentTheme returns null.
        KustomTheme(getCurrentTheme() ?: Theme.DARK_NEW) {
            onCreateScreen()
        }
    }

    @Composable
    private fun onCreateScreen() {
        // Keying remember on this activity keeps one close-callback instance across
        // recompositions.
        val onClose = remember(this) { { closeActivity() } }
        PresetImportUI(viewModel, onBackPressed = onClose)
    }

    private fun closeActivity() {
        finish()
    }
}
