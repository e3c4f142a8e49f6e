/*
 * Shows an icon picker and returns the chosen icon to the caller as the activity result. Intent
 * extras pick the backend: a pack file extra selects a local pack served by the injected
 * IcomoonIconSource, otherwise the pack id is parsed as an iconify URI served by
 * IconifyRepository. The chosen source and backend go to the view model, whose events are
 * collected and turned into RESULT_OK with the icon value or RESULT_CANCELED, each followed by
 * finish(). A pack id that is not a valid iconify URI cancels the activity.
 */
package org.lansaza.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.lansaza.config.PresetSpace
import org.lansaza.feature.icons.IconPack
import org.lansaza.feature.icons.icomoon.IcomoonIconSource
import org.lansaza.feature.icons.iconify.IconifyRepository
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.iconpicker.data.PackSource
import org.lansaza.lib.iconpicker.icon.ui.IconPickerResult
import org.lansaza.lib.iconpicker.icon.ui.IconPickerUI
import org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModel
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.storage.PresetHost

/**
 * Activity to pick an icon from an icon pack
 */
@AndroidEntryPoint(ThemedActivity::class)
class IconPickerActivity : Hilt_IconPickerActivity(), PresetHost {
    private val viewModel: IconPickerViewModel by viewModels()

    @Inject
    lateinit var icomoonApi: IcomoonIconSource

    @Inject
    lateinit var iconifyApi: IconifyRepository

    override val analyticsName: String get() = "icon_picker"

    override fun getStorageKey(): String = "icon_picker"
    override fun getPresetArchive(): String? = intent?.getStringExtra("kustom.extra.PRESET_ARCHIVE")
    override fun getSpaceId(): PresetSpace? = intent?.getStringExtra("kustom.extra.SPACE_ID")?.let { PresetSpace.fromUri(it) }
    private fun getPackFile(): String? = intent?.getStringExtra("org.lansaza.extra.ICON_PICKER_PACK_FILE")
    /**
     * With no pack file, a missing id becomes "unknown", which parses to a URI with no scheme and
     * so takes the invalid-URI branch below.
     */
    private fun getPackId(): String = intent?.getStringExtra("org.lansaza.extra.ICON_PICKER_PACK_ID") ?: "unknown"

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val source: PackSource? = getPackFile()?.let { PackSource.LocalPack(getPackId(), it) } ?: run {
            try {
                val uri = Uri.parse(getPackId())
                val scheme = uri.scheme
                val setId = uri.authority

                if (scheme != "iconify" || setId == null) {
                    AppLogger.error(getTypeName(), "Invalid icon pack URI: ${getPackId()}")
                    showToast(this, "Invalid icon pack URI: ${getPackId()}")
                    setResult(RESULT_CANCELED)
                    finish()
                    // Returns from onCreate itself, so for a wrong scheme neither the collector
                    // nor the content is set up.
                    return
                }

                PackSource.IconifyPack(setId)
            } catch (t: Exception) {
                AppLogger.errorWithException(
                    getTypeName(),
                    "Failed to parse icon pack URI: ${getPackId()}",
                    t
                )
                showToast(this, "Failed to parse icon pack URI: ${getPackId()}")
                setResult(RESULT_CANCELED)
                finish()
                // Here onCreate continues with a null source, so setCollection is skipped but the
                // collector and UI are still started.
                null
            }
        }

        source?.let {
            // Pairs each source kind with the injected backend able to serve it.
            val impl: IconPack = when (it) {
                is PackSource.LocalPack -> icomoonApi
                is PackSource.IconifyPack -> iconifyApi
            }
            viewModel.setCollection(it, impl)
        }

        lifecycleScope.launch {
            // At CREATED, collection runs until the activity is destroyed, so events are handled
            // even while it is stopped.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.events.collect {
                    when (it) {
                        is IconPickerResult.OnIconSelected -> {
                            val resultIntent = Intent()
                            resultIntent.putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", it.iconValue)
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        }

                        IconPickerResult.OnCancel -> {
                            setResult(RESULT_CANCELED)
                            finish()
                        }

                        else -> Unit
                    }
                }
            }
        }

        setContent {
            // Uses Theme.DARK_NEW when currentTheme is null.
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                IconPickerUI(viewModel)
            }
        }
    }

}
