/*
 * Closed set of effects the export dialog emits: dismissal, logout of a user, or an
 * existing-preset clash.
 */
package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.feature.auth.User

sealed class ExportDialogEffect {
    object Dismissed : ExportDialogEffect()

    data class Logout(val currentUser: User) : ExportDialogEffect()

    data class PresetAlreadyExists(val presetName: String?, val exportMode: ExportMode) :
        ExportDialogEffect()
}
