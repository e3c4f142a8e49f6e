/*
 * Status of the import screen: idle, failed with a throwable, or ready with a uri, its variant and
 * optional preset info and thumbnail.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri
import androidx.compose.ui.graphics.painter.Painter
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.variants.PresetVariant

sealed class PresetImportStatus {
    object Idle : PresetImportStatus()

    data class Ready(
        val uri: Uri,
        val variant: PresetVariant = requireNotNull(PresetVariant.fromName(uri.lastPathSegment.orEmpty())),
        val presetInfo: PresetInfo?,
        val thumbnail: Painter?,
    ) : PresetImportStatus() {
        /**
         * Computed once at construction; it is true only when both info and thumbnail are present.
         */
        val isReady: Boolean = presetInfo != null && thumbnail != null
    }

    data class Failed(
        val throwable: Throwable,
    ) : PresetImportStatus()
}
