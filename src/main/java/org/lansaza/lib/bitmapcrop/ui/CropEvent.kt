/*
 * Events a crop screen raises: cancel, save an edited Bitmap, or select an image Uri string.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.graphics.Bitmap

sealed class CropEvent {

    data object OnCancel : CropEvent()

    data class OnSaveBitmap(
        val bitmap: Bitmap,
    ) : CropEvent()

    data class OnSelectUri(
        val uri: String,
    ) : CropEvent()
}
