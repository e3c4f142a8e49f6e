/*
 * Closed set of crop-screen actions: selecting an image by URI string, saving a bitmap, or
 * cancelling.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.graphics.Bitmap
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Sealed, so a `when` over these actions can be exhaustive.
 */
sealed class CropAction {

    @StabilityInferred(parameters = 1)
    data class OnSelectUri(val uri: String) : CropAction()

    @StabilityInferred(parameters = 0)
    data class OnSaveBitmap(val bitmap: Bitmap) : CropAction()

    @StabilityInferred(parameters = 1)
    data object OnCancel : CropAction()
}
