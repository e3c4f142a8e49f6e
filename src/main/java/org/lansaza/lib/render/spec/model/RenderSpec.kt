package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

/**
 * The editor model of all modules: every section with its settings, in the order given. Each
 * module gets the sections enabled for it.
 */
open class RenderSpec(vararg sections: ModuleSection) {

    val sections: List<ModuleSection> = sections.toList()

    fun getSections(module: RenderModule): List<ModuleSection> =
        sections.filter { it.isEnabled(module) }

    /**
     * The spec of one module: the sections enabled for it, in the same order
     */
    fun buildSpec(module: RenderModule): RenderSpec =
        RenderSpec(*getSections(module).toTypedArray())

    /**
     * The setting stored under key that applies to module, or null
     */
    fun getProperty(module: RenderModule, key: String): ModuleSetting<*>? =
        getSections(module)
            .flatMap { it.getApplicableSettings(module) }
            .firstOrNull { it.key == key }
}
