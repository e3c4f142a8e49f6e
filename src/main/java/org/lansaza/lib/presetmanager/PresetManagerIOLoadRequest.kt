/*
 * Describes a request to load a preset for the given spaceId; a null archive marks a restore
 * rather than a load, as the state shows.
 */
package org.lansaza.lib.presetmanager

import org.lansaza.config.OnScreenSpaceId

@Suppress("unused")
data class PresetManagerIOLoadRequest constructor(
        override val spaceId: OnScreenSpaceId,
        val archive: String?
) : PresetManagerRequest(PresetManagerIORequestType.LOAD, spaceId) {

    override val state: PresetManagerState = PresetManagerState(
            if (archive == null) PresetManagerStateType.RESTORING else PresetManagerStateType.LOADING
    )
}
