/*
 * Exports the preset, or one part of it, that is open in the editor. On create it reads the editor
 * context to find the root render module and the module named in the launching intent. It passes
 * the view model the preview, preset info, read-only flag, variant, login flag and current user,
 * then starts loading and observes export events. The Compose screen sends back, sign-in and
 * sign-out actions back to this activity. Sign-in results pass through the sign-in client into
 * credentials or an error, and export events decide how the activity closes.
 */
package org.lansaza.app

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.feature.auth.AuthBackend
import org.lansaza.feature.auth.AccountInfo
import org.lansaza.feature.auth.SignInClient
import org.lansaza.lib.editor.presetexport.ui.ExportState
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.editor.presetexport.ui.PresetExportUI
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.options.Theme
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.theme.KustomTheme

/**
 * Hilt generates the Hilt_PresetExportActivity base on top of ThemedBaseActivity, and the injected
 * fields below are set by the time super.onCreate returns.
 */
@AndroidEntryPoint(ThemedBaseActivity::class)
class PresetExportActivity : Hilt_PresetExportActivity() {
    @Inject
    lateinit var authManager: SignInClient

    @Inject
    lateinit var authBackend: AuthBackend

    override val analyticsName: String
        get() = "preset_export"

    private val viewModel: PresetExportViewModel by viewModels()

    /**
     * The launcher is registered as a field initializer so that it exists before the activity
     * starts, which the Activity Result API requires.
     */
    private val signInLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            onSignInResult(result)
        }

    /**
     * Only RESULT_OK passes the returned data on to the sign-in client; any other code, including
     * a user cancel, becomes an error that carries the numeric result code.
     */
    private fun onSignInResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            authManager.handleSignInResult(result.data) { authResult ->
                onTokenResult(authResult)
            }
        } else {
            viewModel.postError(Exception("Login failed: ${result.resultCode}"))
        }
    }

    /**
     * A Result holds either a value or an exception, so exactly one of these two branches runs.
     */
    private fun onTokenResult(result: Result<AccountInfo>) {
        result.getOrNull()?.let { token ->
            viewModel.setCredentials(token, authManager.getIconRes())
        }
        result.exceptionOrNull()?.let { viewModel.postError(it) }
    }

    /**
     * Busy does nothing, Failed opens the storage picker action, Idle confirms and closes, and
     * ReadyToShare launches the share intent before confirming and closing.
     */
    private fun onExportEvent(event: ExportState) {
        when (event) {
            is ExportState.Busy -> {}
            is ExportState.Failed -> {
                startAction("org.lansaza.DIALOG_STORAGE_PICKER")
            }

            is ExportState.Idle -> {
                showToast(this, messageRes = org.lansaza.lib.R.string.load_preset_exported)
                finish()
            }

            is ExportState.ReadyToShare -> {
                startActivity(event.intent)
                showToast(this, messageRes = org.lansaza.lib.R.string.load_preset_exported)
                finish()
            }
        }
    }

    @Composable
    private fun ExportScreen() {
        KustomTheme(getCurrentTheme() ?: Theme.DARK_NEW) {
            ExportScreenContent()
        }
    }

    @Composable
    private fun ExportScreenContent() {
        PresetExportUI(
            viewModel = viewModel,
            onBackPressed = { onExitRequested() },
            onLoginPressed = { launchSignIn() },
            onLogoutPressed = { signOut() },
        )
    }

    /**
     * When consumePendingResult returns true, the view model has handled the back press itself and
     * the activity stays open.
     */
    private fun onExitRequested() {
        if (!viewModel.consumePendingResult()) {
            finish()
        }
    }

    private fun launchSignIn() {
        signInLauncher.launch(authManager.getSignInIntent())
    }

    private fun signOut() {
        authManager.signOut { result ->
            onSignedOut(result = result)
        }
    }

    /**
     * The sign-out result is ignored, so credentials are cleared whether or not sign-out
     * succeeded.
     */
    private fun onSignedOut(result: Result<*>) {
        viewModel.setCredentials(null, authManager.getIconRes())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the current renderer rootModule
        val editorContext = EditorContext.getInstance(this)

        // This sets preset info from the whole preset first; a valid module overwrites it below.
        viewModel.setPresetInfo(editorContext.getPreset().getPresetInfo())
        // A null id returns the render root, while the id from the intent selects the module being
        // exported.
        val renderModule = editorContext.getModule(null)
        val editorModule =
            editorContext.getModule(
                intent
                    ?.getStringExtra(
                        "org.lansaza.extra.MODULE_ID",
                    ),
            )

        if (renderModule is RootLayerModule && editorModule is LayerModule) {
            viewModel.setLayerModule(editorModule)
            viewModel.setPreview(
                renderModule.getView(),
                editorModule.takeIf { it !is RootLayerModule }?.view?.id,
            )
            viewModel.setPresetInfo(
                when (editorModule) {
                    is KomponentModule -> editorModule.getPresetInfo()
                    else -> editorContext.getPreset().getPresetInfo()
                }!!,
            )
            // The root uses its read-only flag and a komponent uses its lock; any other layer is
            // never locked.
            val lockToEditedPart =
                when (editorModule) {
                    is RootLayerModule -> editorModule.isReadOnly()
                    is KomponentModule -> editorModule.isLocked()
                    else -> false
                }
            if (lockToEditedPart) {
                viewModel.setReadOnly(true)
            }
        } else {
            showToast(this, "Invalid preset module")
            finish()
        }
        // A komponent is written as a komponent archive (the exporter writes its entry so); else a
        // variant supplied in the launching intent wins over the build-wide configuration.
        viewModel.setPresetVariant(
            if (editorModule is KomponentModule) PresetVariant.getKomponents()
            else PresetSpace.fromIntent(intent)?.presetVariant ?: BuildEnv.getVariant(),
        )
        viewModel.setLoginEnabled(
            BuildEnv.isLoginEnabled(),
        )
        viewModel.setCredentials(authBackend.getCurrentUser(), authManager.getIconRes())
        viewModel.load()
        // The observer is bound to this activity's lifecycle, so it receives events only while the
        // activity is active and is removed on destroy.
        viewModel.events().observe(this) {
            onExportEvent(it)
        }

        setContent {
            ExportScreen()
        }
    }
}
