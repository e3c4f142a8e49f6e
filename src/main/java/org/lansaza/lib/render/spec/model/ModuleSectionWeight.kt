package org.lansaza.lib.render.spec.model

/**
 * Weight of a module section in the editor, from the first shown to the last.
 */
enum class ModuleSectionWeight {
    CORE,
    HIGHEST,
    HIGHER,
    HIGH,
    NORMAL,
    LOW,
    LOWER,
    LOWEST,
    INTERNAL,
}
