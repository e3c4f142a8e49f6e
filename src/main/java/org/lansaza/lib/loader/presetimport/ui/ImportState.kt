/*
 * Sealed set of import states: idle, import pressed with a Uri, file name and preset variant, or
 * failed with a Throwable.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri

import org.lansaza.config.variants.PresetVariant

sealed class ImportState {
    object ImportIdle : ImportState()

    data class OnImportPressed(
        val uri: Uri,
        val fileName: String,
        val presetVariant: PresetVariant,
    ) : ImportState()

    data class OnImportFailed(
        val throwable: Throwable,
    ) : ImportState()
}
