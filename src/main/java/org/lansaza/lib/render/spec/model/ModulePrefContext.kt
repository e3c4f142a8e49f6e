package org.lansaza.lib.render.spec.model

/**
 * Where an edited preference value goes: the module's own settings, a global, an animation of the
 * module or one of its flows.
 */
enum class ModulePrefContext {
    CORE,
    GLOBAL,
    ANIMATION,
    FLOW,
}
