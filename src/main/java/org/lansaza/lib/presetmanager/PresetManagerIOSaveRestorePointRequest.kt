/*
 * Describes a request to save a restore point for the preset of the given spaceId, with a backup
 * flag, in the SAVING_RESTORE_POINT state.
 */
package org.lansaza.lib.presetmanager

import org.lansaza.config.OnScreenSpaceId

@Suppress("unused")
data class PresetManagerIOSaveRestorePointRequest constructor(
        override val spaceId: OnScreenSpaceId,
        val storeBackup: Boolean
) : PresetManagerRequest(PresetManagerIORequestType.SAVE_RESTORE_POINT, spaceId) {

    override val state: PresetManagerState = PresetManagerState(PresetManagerStateType.SAVING_RESTORE_POINT)
}
