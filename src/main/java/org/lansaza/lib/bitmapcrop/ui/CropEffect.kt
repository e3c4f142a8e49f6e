package org.lansaza.lib.bitmapcrop.ui

import android.net.Uri

/**
 * One-shot outcomes of the crop screen, collected by its host activity.
 */
sealed class CropEffect {

    data object DismissEffect : CropEffect()

    data class ImageSavedEffect(
        val uri: Uri,
    ) : CropEffect()

    data class ErrorEffect(
        val message: String,
    ) : CropEffect()
}
