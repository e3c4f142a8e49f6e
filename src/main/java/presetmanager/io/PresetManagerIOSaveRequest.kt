/*
 * Request to save presets for a space, with a flag telling whether to store a backup.
 */
package presetmanager.io

import org.lansaza.config.PresetSpace
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import presetmanager.state.PresetManagerState

data class PresetManagerIOSaveRequest(
    override val spaceId: PresetSpace,
    val storeBackup: Boolean
) : BaseRequest(spaceId) {
    /**
     * Reports SAVING whatever storeBackup is.
     */
    override val state: PresetManagerState = PresetManagerState(
        PresetManagerStateType.SAVING
    )
}
