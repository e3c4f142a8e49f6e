package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function1] to check if the fill color setting is enabled, that is if the selected fx has a foreground color.
 */
internal class FillColorEnabled private constructor() : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean {
        // The "config_fx" key is repeated in every Enabled check here, so renaming it means
        // updating all of them.
        return it.getValue(LayerFx::class.java, "config_fx").hasFgColor()
        }

    companion object {
        @JvmStatic
        val instance = FillColorEnabled()
    }
}
