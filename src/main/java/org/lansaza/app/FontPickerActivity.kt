/*
 * Hosts a Compose font picker for a preset space and returns the chosen or imported font to the
 * caller. Intent extras give the space, an optional preset archive and optional sample text, and
 * onCreate feeds them into a FontPickerViewModel. Importing a local font starts a file chooser
 * through resultLauncher and passes the returned Uri to the view model. Its importResults, when
 * observed, set the activity result and finish the activity. FontRepository settings are forwarded
 * to the view model through LiveData.
 */
package org.lansaza.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.core.content.FileProvider
import androidx.lifecycle.asLiveData
import java.io.File
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.fontpicker.data.FontRepository
import org.lansaza.lib.fontpicker.data.impl.SpaceFonts
import org.lansaza.lib.fontpicker.ui.FontGroupsListUI
import org.lansaza.lib.fontpicker.ui.FontPickerViewModel
import org.lansaza.lib.fontpicker.ui.FontPickerViewModelFactory
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme

class FontPickerActivity : ThemedBaseActivity() {

    override val analyticsName: String
        get() = "font_picker"

    /**
     * This is null when the intent or the extra is missing, and it is passed on to SpaceFonts as
     * null.
     */
    private val presetArchive: String?
        get() = intent?.getStringExtra("kustom.extra.PRESET_ARCHIVE")

    /**
     * Both !! operators throw if the intent or the space extra is missing, so callers must always
     * supply kustom.extra.SPACE_ID. The value is parsed again on every read.
     */
    private val spaceConfig: PresetSpace
        get() = PresetSpace.fromUri(intent!!.getStringExtra("kustom.extra.SPACE_ID")!!)

    /**
     * Short text is dropped: "ab" becomes null, while "abc" is kept and later used as the search
     * query.
     */
    private val sampleText: String?
        get() = intent?.getStringExtra("kustom.extra.FONT_PICKER_SAMPLE_TEXT")
            ?.takeIf { it.isNotBlank() && it.length > 2 }

    /**
     * Assigned in onCreate before the UI is set, so onImportFont can launch it.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    @OptIn(ExperimentalAnimationApi::class, ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is created lazily by the factory on first use. The font source is built
        // from the space and the optional archive.
        val viewModel by viewModels<FontPickerViewModel> {
            FontPickerViewModelFactory(
                application,
                SpaceFonts(spaceConfig, presetArchive),
                spaceConfig
            )
        }

        // registerForActivityResult must be called before the activity is started, which is why
        // this happens in onCreate. A cancelled pick or a missing Uri is ignored.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { intent ->
                    intent.data?.let { uri ->
                        viewModel.importLocalFont(uri)
                    }
                }
            }
        }

        sampleText?.let {
            viewModel.setSearchQuery(it)
        }

        // Either way the activity finishes. On success, the caller gets the file Uri as data and a
        // KFile URL under the space's fonts path. On failure, the result code is 404 and any error
        // message is shown as a toast.
        viewModel.importResults.observe(this) { result ->
            if (result.success && result.file != null) {
                Intent().apply {
                    data = Uri.fromFile(result.file)
                    putExtra(
                        "org.lansaza.extra.VALUE_PICKER_RESULT",
                        KFile.Builder()
                            .setSpace(spaceConfig)
                            .appendPath("fonts")
                            .appendPath(result.file.name)
                            .build().url
                    )
                }.also {
                    setResult(Activity.RESULT_OK, it)
                }
            } else {
                setResult(404)
                result.throwable?.localizedMessage?.let { showToast(this, it) }
            }
            finish()
        }

        // Each settings emission is applied to the view model while the activity is at least
        // started.
        FontRepository.getInstance(this).settingsFlow.asLiveData().observe(this) { selection ->
            logTag(this)
            selection.toString()
            viewModel.applySettings(selection)
        }

        setContent {
            // If no theme is set, the picker falls back to Theme.DARK_NEW.
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                FontGroupsListUI(
                    viewModel = viewModel,
                    onBackPressed = ::finish,
                    onImportFont = ::onImportFont
                )
            }
        }
    }

    private fun onImportFont() {
        // choose the font from the file manager
        val cacheFile = File(cacheDir, "font_picker.png")
        val uri: Uri = FileProvider.getUriForFile(
            this,
            BuildEnv.getFileProviderAuthority(applicationContext),
            cacheFile
        )

        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            setDataAndType(uri, "*/*") // Any file type
            // The grant flags let the chosen app read and write the provider Uri.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        resultLauncher.launch(intent)
    }
}
