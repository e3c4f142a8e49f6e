/*
 * Runs an icon pack picker screen and sends the chosen collection back to the caller. onCreate
 * first starts a coroutine that collects view model events and turns each one into a result and
 * finish. It then passes every settings value to the view model and finally sets the Compose
 * content. That content applies a theme, gives the view model a tinted icon configuration and the
 * two injected icon sources, then draws the picker UI. The preset archive and space id come from
 * intent extras.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.lansaza.config.PresetSpace
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.icomoon.IcomoonIconSource
import org.lansaza.feature.icons.iconify.IconifyRepository
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerUIEvent
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerUI
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.storage.PresetHost
import javax.inject.Inject

@AndroidEntryPoint(ThemedActivity::class)
class IconPackPickerActivity : Hilt_IconPackPickerActivity(), PresetHost {

    @Inject
    lateinit var settings: IconPackPickerSettings

    @Inject
    lateinit var icomoonApi: IcomoonIconSource

    @Inject
    lateinit var iconifyApi: IconifyRepository

    private val viewModel: IconPackPickerViewModel by viewModels()

    override val analyticsName: String get() = "icon_pack_picker"

    override fun getStorageKey() = "icon_picker"

    /**
     * Returns null when there is no intent or the extra is absent.
     */
    override fun getPresetArchive(): String? {
        return intent?.getStringExtra("kustom.extra.PRESET_ARCHIVE")
    }

    override fun getSpaceId(): PresetSpace? {
        // Yields null when the extra is missing; otherwise the string is parsed by
        // PresetSpace.fromUri.
        return intent?.getStringExtra("kustom.extra.SPACE_ID")?.let { PresetSpace.fromUri(it) }
    }

    @ExperimentalAnimationApi
    @ExperimentalMaterialApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection runs while the activity is at least CREATED, restarts if it returns to
            // that state, and is cancelled on destroy.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.events.collect {
                    // Debug description of the received event
                    val eventTrace = "${getTypeName()} UI Event $it"
                    when (it) {
                        IconPackPickerUIEvent.OnCancel -> {
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                        is IconPackPickerUIEvent.OnCollectionSelected -> {
                            val data = Intent()
                            // The caller reads the selected collection's uri from this extra key.
                            data.putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", it.uri)
                            setResult(RESULT_OK, data)
                            finish()
                        }
                        is IconPackPickerUIEvent.OnError -> {
                            // No result is set here, so the caller receives the activity's default
                            // result after the toast.
                            showToast(this@IconPackPickerActivity, it.error)
                            finish()
                        }
                        // The event stream may emit null, which is ignored.
                        null -> {}
                    }
                }
            }
        }

        settings.getSettings().asLiveData().observe(this) { settings ->
            // Debug description of the updated settings
            val settingsTrace = "${getTypeName()} Settings updated: $settings"
            // The non-null assertion throws if the settings flow ever emits null.
            viewModel.applySettings(settings!!)
        }

        setContent {
            ThemedPicker(this)
        }
    }

    @Composable
    private fun ThemedPicker(activity: IconPackPickerActivity) {
        val theme = activity.currentTheme
        // Falls back to Theme.DARK_NEW when the activity has no current theme.
        KustomTheme(theme = theme ?: Theme.DARK_NEW) {
            PickerContent(activity)
        }
    }

    @Composable
    private fun PickerContent(activity: IconPackPickerActivity) {
        val viewModel = activity.viewModel
        val tintColor = AppTheme.colors.textPrimary.toArgb()
        // Keyed on the view model, so the configuration is applied only on first composition. A
        // later change to the text color is not passed on, because recomposition does not re-run
        // this block.
        LaunchedEffect(viewModel) {
            viewModel.applyConfiguration(
                IconConfiguration(defaultColor = tintColor),
                listOf(activity.icomoonApi, activity.iconifyApi),
            )
        }
        IconPackPickerUI(viewModel)
    }
}
