/*
 * Asks for one space's presets to be saved, carrying a storeBackup flag, and always reports state
 * SAVING.
 */
package app.presetmanager.request

import app.presetmanager.state.PresetManagerState
import org.lansaza.config.PresetSpace
import org.lansaza.lib.presetmanager.state.PresetManagerStateType

internal data class PresetManagerSaveRequest(
    override val spaceId: PresetSpace,
    val storeBackup: Boolean
) : PresetManagerIORequest(spaceId) {
    override val state: PresetManagerState = PresetManagerState(PresetManagerStateType.SAVING)

    /**
     * Logs under the name PresetManagerIOSaveRequest, not the class name.
     */
    override fun toString() = "PresetManagerIOSaveRequest(spaceId=$spaceId, storeBackup=$storeBackup)"
}
