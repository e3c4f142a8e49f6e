/*
 * Outcomes of a preset import: idle, success with the target uri, failure with its throwable, or
 * an overwrite request carrying the target uri, file name and variant.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import org.lansaza.config.variants.PresetVariant

sealed class PresetImportResult {
    object Idle : PresetImportResult()

    data class Success(
        val targetPresetUri: Uri,
    ) : PresetImportResult()

    data class Failed(
        val throwable: Throwable,
    ) : PresetImportResult()

    data class RequestOverwrite(
        val targetPresetUri: Uri,
        val fileName: String,
        val presetVariant: PresetVariant,
    ) : PresetImportResult()
}
