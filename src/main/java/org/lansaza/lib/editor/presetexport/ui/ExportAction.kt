package org.lansaza.lib.editor.presetexport.ui

import android.content.Intent

/**
 * Represents the state of the export screen.
 */
internal sealed class ExportAction() {
    /**
     * Export is in progress.
     */
    object ExportInProgress: ExportAction()

    /**
     * No export is happening.
     */
    object ExportIdle: ExportAction()

    /**
     * The export is ready to be shared with the given [intent].
     */
    data class ReadyToShare(val intent: Intent): ExportAction()

    /**
     * The export failed.
     */
    object ExportFailed: ExportAction()
}
