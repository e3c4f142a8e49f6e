package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function1] to check if the blur setting is enabled, that is if the selected fx has a radius.
 */
internal class BlurEnabled private constructor() : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean {
        // Uses hasRadius of the enum under "config_fx", so blur stays disabled for fx values
        // without a radius.
        return it.getValue(LayerFx::class.java, "config_fx").hasRadius()
        }

    companion object {
        @JvmStatic
        val instance = BlurEnabled()
    }
}
