/*
 * UI state for the crop screen: the loaded bitmap plus error messages that can be dismissed.
 */
package org.lansaza.lib.bitmapcrop.ui

import android.graphics.Bitmap
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.lib.theme.widgets.UiMessageState

data class BitmapCropUIState(
    val bitmap: Bitmap? = null,
    override val errorMessages: List<UiMessage> = emptyList(),
) : UiMessageState
