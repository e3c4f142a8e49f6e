/*
 * Has the same fields as the save request, so a restore-point save differs from a plain save only
 * by the state it reports.
 */
package presetmanager.io

import org.lansaza.config.PresetSpace
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import presetmanager.state.PresetManagerState

data class PresetManagerIOSaveRestorePointRequest(
    override val spaceId: PresetSpace,
    val storeBackup: Boolean
) : BaseRequest(spaceId) {
    /**
     * Always SAVING_RESTORE_POINT, whether or not storeBackup is set.
     */
    override val state: PresetManagerState = PresetManagerState(
        PresetManagerStateType.SAVING_RESTORE_POINT
    )
}
