/*
 * Asks for presets to be loaded into one space from the source that mode names. Optional hooks can
 * configure the render state and replace the KContext. The state is fixed at construction from the
 * mode.
 */
package app.presetmanager.request

import app.presetmanager.state.PresetManagerState
import org.lansaza.config.PresetSpace
import org.lansaza.lib.KContext
import org.lansaza.lib.presetmanager.state.PresetManagerStateType

internal data class PresetManagerLoadRequest(
    override val spaceId: PresetSpace,
    val mode: PresetManagerIOMode,
    val renderConfig: ((KContext.RenderState.RenderStateBuilder) -> Unit)? = null,
    val kContextFactory: ((KContext) -> KContext)? = null,
) : PresetManagerIORequest(spaceId) {
    /**
     * A restore reports RESTORING and every other source reports LOADING. The when has no else, so
     * a new PresetManagerIOMode subclass will not compile until it is mapped here.
     */
    override val state: PresetManagerState = when (mode) {
        is PresetManagerIOMode.RestoreMode -> PresetManagerState(PresetManagerStateType.RESTORING)
        is PresetManagerIOMode.ArchiveMode,
        is PresetManagerIOMode.JsonDataMode,
        is PresetManagerIOMode.JsonStreamMode -> PresetManagerState(PresetManagerStateType.LOADING)
    }

    override fun toString() =
        "PresetManagerIOLoadRequest(spaceId=$spaceId, mode=$mode, renderConfig=$renderConfig, kContextFactory=$kContextFactory)"
}
