package org.lansaza.lib.bitmapcrop.ui

import android.graphics.Bitmap
import errormessages.ExecutionPolicy
import errormessages.IconCollectionEntry

/**
 * bitmap stays null until an image has been decoded.
 */
data class BitmapCropUIState(
    val bitmap: Bitmap? = null,
    override val errorMessages: List<IconCollectionEntry> = emptyList(),
) : ExecutionPolicy
