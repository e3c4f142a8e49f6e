package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import org.lansaza.config.variants.PresetVariant

/**
 * Import request and import failure of the preset import screen.
 */
sealed class PresetImportState2 {

    object Idle : PresetImportState2()

    /**
     * Inputs for one import: source Uri, file name and preset variant.
     */
    data class OnImportPressed(
        val uri: Uri,
        val fileName: String,
        val presetVariant: PresetVariant,
    ) : PresetImportState2()

    /**
     * Keeps the cause of a failed import.
     */
    data class OnImportFailed(
        val throwable: Throwable
    ) : PresetImportState2()
}
