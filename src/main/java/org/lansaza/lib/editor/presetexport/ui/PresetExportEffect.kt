/*
 * Sealed set of preset export effects, so a `when` over them can be exhaustive without an else
 * branch.
 */
package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.feature.auth.AccountInfo

sealed class PresetExportEffect {
    object Dismissed : PresetExportEffect()

    /** An export is being written. */
    object Saving : PresetExportEffect()

    data class Logout(val currentUser: AccountInfo) : PresetExportEffect()

    /**
     * presetName is nullable, so handlers must cope with a clash reported without a name.
     */
    data class PresetAlreadyExists(val presetName: String?, val exportMode: ExportMode) :
        PresetExportEffect()
}
