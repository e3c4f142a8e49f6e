package app.presetmanager.state

import org.lansaza.lib.ContentFlags
import org.lansaza.lib.presetmanager.state.PresetManagerStateType

/**
 * A state of the PresetManager: its type, the error or missing preset message, and the flags an
 * update changed.
 */
data class PresetManagerState(
    val type: PresetManagerStateType,
    val message: String? = null,
    val changedFlags: ContentFlags? = null
)
