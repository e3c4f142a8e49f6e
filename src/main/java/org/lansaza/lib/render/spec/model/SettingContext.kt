package org.lansaza.lib.render.spec.model

import org.lansaza.lib.render.RenderModule

/**
 * Reads the settings of one module as they are stored now, for the rules of its spec.
 */
class SettingContext(override val module: RenderModule) : ModuleSettingsScope {

    override fun <T : Enum<T>> getValue(type: Class<T>, key: String): T = module.getEnum(type, key)

    override fun getFloat(key: String): Float = module.getFloat(key)

    override fun getString(key: String): String? = module.getString(key)
}
