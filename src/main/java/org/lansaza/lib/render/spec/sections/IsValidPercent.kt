package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function2] to check if the percent value is valid (0 to 100).
 */
internal class IsValidPercent private constructor() : (ModuleSettingsScope, Int) -> Boolean {
    fun isValidPercent(config: ModuleSettingsScope, value: Int): Boolean {
        // Both ends are inclusive: 0 and 100 pass, while -1 and 101 fail. The config argument is
        // ignored.
        return value in 0..100
    }

    override fun invoke(config: ModuleSettingsScope, value: Int): Boolean {
        return isValidPercent(config, value)
    }

    companion object {
        @JvmStatic
        val instance = IsValidPercent()
    }
}
