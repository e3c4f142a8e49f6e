/*
 * Models the export screen's states, ending with an Intent ready to share.
 */
package org.lansaza.lib.editor.presetexport.ui

import android.content.Intent

sealed class ExportState {
    object Idle : ExportState()
    object Busy : ExportState()
    object Failed : ExportState()
    data class ReadyToShare(val intent: Intent) : ExportState()
}
