/*
 * Events the crop screen emits: an error message, a cancel, or a selected image uri.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.net.Uri

sealed class BitmapCropEvent {

    data class OnError(
        val message: String,
    ) : BitmapCropEvent()

    data object OnCancel : BitmapCropEvent()

    data class OnSelectUri(
        val uri: Uri,
    ) : BitmapCropEvent()
}
