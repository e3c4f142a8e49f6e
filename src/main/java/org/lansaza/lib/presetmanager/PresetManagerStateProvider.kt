package org.lansaza.lib.presetmanager

/**
 * Common base class for state providers.
 */
abstract class PresetManagerStateProvider {
    /**
     * Nullable, so callers must handle a provider with no current state.
     */
    abstract val state: PresetManagerState?
}
