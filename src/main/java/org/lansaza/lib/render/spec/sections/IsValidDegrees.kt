package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function2] to check if the degree value is valid (0 to 360).
 */
internal class IsValidDegrees private constructor() : (ModuleSettingsScope, Int) -> Boolean {
    fun isValidDegrees(config: ModuleSettingsScope, value: Int): Boolean {
        // The range is inclusive: 0 and 360 pass, while -1 and 361 fail. The config argument is
        // not consulted.
        return value in 0..360
    }

    override fun invoke(config: ModuleSettingsScope, value: Int): Boolean {
        return isValidDegrees(config, value)
    }

    companion object {
        @JvmStatic
        val instance = IsValidDegrees()
    }
}
