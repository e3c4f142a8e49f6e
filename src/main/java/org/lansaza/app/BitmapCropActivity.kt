/*
 * Loads the image at the launching intent's data URI into ImageCropViewModel, draws
 * BitmapCropScreen under KustomTheme, and finishes according to effects the view model emits. A
 * saved image returns RESULT_OK with the saved URI as the result data. A dismissal or an error
 * returns RESULT_CANCELED, and an error also shows its message as a toast.
 */
package org.lansaza.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.lansaza.lib.bitmapcrop.ui.BitmapCropScreen
import org.lansaza.lib.bitmapcrop.ui.CropEffect
import org.lansaza.lib.bitmapcrop.ui.ImageCropViewModel
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.KustomTheme

/**
 * Hosts the Compose-based bitmap crop UI and forwards results back to the caller.
 */
@AndroidEntryPoint(ThemedActivity::class)
class BitmapCropActivity : Hilt_BitmapCropActivity() {

    override val analyticsName: String get() = "bitmap_crop"

    private val viewModel: ImageCropViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection starts each time the activity reaches STARTED and is cancelled when it
            // drops below, so effects are handled only while the activity is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effect.collect { effect ->
                    when (effect) {
                        is CropEffect.DismissEffect -> finishWithMessage()
                        is CropEffect.ImageSavedEffect -> this@BitmapCropActivity.finishWithResult(effect.uri)
                        is CropEffect.ErrorEffect -> this@BitmapCropActivity.finishWithMessage(effect.message)
                        // A null effect is ignored.
                        null -> Unit
                    }
                }
            }
        }
        viewModel.loadImage(intent.data)
        setContent {
            // Falls back to Theme.DARK_NEW when currentTheme is null.
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                BitmapCropScreen(viewModel)
            }
        }
    }

    private fun finishWithResult(uri: Uri) {
        val data = Intent().apply {
            this.data = uri
        }
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Without a message no toast is shown, and the caller gets RESULT_CANCELED with no result
     * data.
     */
    private fun finishWithMessage(message: String? = null) {
        message?.let { showToast(this, it) }
        setResult(RESULT_CANCELED)
        finish()
    }
}
