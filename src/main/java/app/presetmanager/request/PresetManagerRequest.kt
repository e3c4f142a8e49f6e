package app.presetmanager.request

import app.presetmanager.state.PresetManagerState

/**
 * A request handed to the PresetManager. The state is published when the request is taken, null
 * for requests that report none.
 */
interface PresetManagerRequest {
    val state: PresetManagerState?
}
