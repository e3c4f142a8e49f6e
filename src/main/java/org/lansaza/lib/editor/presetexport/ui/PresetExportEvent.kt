package org.lansaza.lib.editor.presetexport.ui

import org.lansaza.api.preset.PresetInfo

/**
 * Because the class is sealed, a `when` over events can be exhaustive without an else branch.
 * Adding a subclass forces every such `when` to handle it. In OnExportPressed, a null
 * overwriteIfExists means no overwrite choice was given.
 */
sealed class PresetExportEvent {
    /**
     * When user push back button
     */
    object OnBackPressed : PresetExportEvent()

    /**
     * When user update [ExportMode]
     */
    data class OnExportModeSelected(val mode: ExportMode) : PresetExportEvent()

    /**
     * When user update [PresetInfo]
     */
    data class OnPresetInfoChanged(val presetInfo: PresetInfo) : PresetExportEvent()

    /**
     * When user update [ImageOptions]
     */
    data class OnImageOptionsChanged(val imageOptions: ImageOptions) : PresetExportEvent()

    /**
     * Set this preset as read only.
     */
    data class OnReadOnlyChanged(val readOnly: Boolean) : PresetExportEvent()

    /**
     * When user push the export button
     *
     * @param overwriteIfExists if true, it will overwrite the file if it already exists
     * @param rememberOverwriteSelection if true, it will remember the overwrite selection the next time
     */
    data class OnExportPressed(
        val overwriteIfExists: Boolean? = null,
        val rememberOverwriteSelection: Boolean = false,
    ) : PresetExportEvent()

    /**
     * This event carries no data, so one shared instance serves every confirmation.
     */
    object OnConfirm : PresetExportEvent()

    object OnCancel : PresetExportEvent()

    /**
     * When a dialog needs to be shown
     */
    data class OnShowDialog(val dialog: PresetExportEffect?) : PresetExportEvent()

    /** Sign in, for a protected export. */
    object OnLoginPressed : PresetExportEvent()

    /** Sign out confirmed. */
    object OnLogoutPressed : PresetExportEvent()
}
