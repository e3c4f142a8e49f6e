/*
 * Has the same fields as a save request but reports SAVING_RESTORE_POINT, so its state tells a
 * restore point apart from an ordinary save.
 */
package app.presetmanager.request

import app.presetmanager.state.PresetManagerState
import org.lansaza.config.PresetSpace
import org.lansaza.lib.presetmanager.state.PresetManagerStateType

internal data class PresetManagerSaveRestorePointRequest(
    override val spaceId: PresetSpace,
    val storeBackup: Boolean
) : PresetManagerIORequest(spaceId) {
    override val state: PresetManagerState = PresetManagerState(PresetManagerStateType.SAVING_RESTORE_POINT)

    override fun toString() = "PresetManagerIOSaveRestorePointRequest(spaceId=$spaceId, storeBackup=$storeBackup)"
}
