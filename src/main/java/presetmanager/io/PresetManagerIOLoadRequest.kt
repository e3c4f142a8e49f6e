/*
 * Describes a request to load presets into a space from one I/O mode. It has two optional hooks:
 * one adjusts a render state builder, and one maps a KContext to another.
 */
package presetmanager.io

import org.lansaza.config.PresetSpace
import org.lansaza.lib.KContext
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import presetmanager.state.PresetManagerState

data class PresetManagerIOLoadRequest(
    override val spaceId: PresetSpace,
    val mode: PresetIoMode,
    val renderConfig: ((KContext.RenderState.RenderStateBuilder) -> Unit)? = null,
    val kContextFactory: ((KContext) -> KContext)? = null
) : BaseRequest(spaceId) {
    /**
     * Fixed once at construction. RestoreMode gives a RESTORING state, while Archive, JsonStream
     * and JsonData give LOADING. Because the when covers the sealed type with no else branch, a
     * new mode fails to compile until it is handled here.
     */
    override val state: PresetManagerState = when (mode) {
        is PresetIoMode.RestoreMode -> PresetManagerState(
            PresetManagerStateType.RESTORING
        )
        is PresetIoMode.Archive,
        is PresetIoMode.JsonStream,
        is PresetIoMode.JsonData -> PresetManagerState(
            PresetManagerStateType.LOADING
        )
    }
}
