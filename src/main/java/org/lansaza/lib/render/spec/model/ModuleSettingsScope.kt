package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

/**
 * Reads the current setting values of the module being edited, so visibility, validation and
 * name rules of a setting can depend on other settings.
 */
interface ModuleSettingsScope {

    /**
     * The module whose settings are read
     */
    val module: RenderModule

    /**
     * The option (enum) stored under key
     */
    fun <T : Enum<T>> getValue(type: Class<T>, key: String): T

    fun getFloat(key: String): Float

    /**
     * The text stored under key, or null when none is stored
     */
    fun getString(key: String): String?
}
