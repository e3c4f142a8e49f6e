/*
 * Describes a request to save the preset for the given spaceId, with a flag for storing a backup,
 * in the SAVING state.
 */
package org.lansaza.lib.presetmanager

import org.lansaza.config.OnScreenSpaceId

@Suppress("unused")
data class PresetManagerIOSaveRequest constructor(
        override val spaceId: OnScreenSpaceId,
        val storeBackup: Boolean
) : PresetManagerRequest(PresetManagerIORequestType.SAVE, spaceId) {

    override val state: PresetManagerState = PresetManagerState(PresetManagerStateType.SAVING)
}
