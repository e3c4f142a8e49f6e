package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function1] to check if the background color setting is enabled, that is if the selected fx has a background color.
 */
internal class BackgroundColorEnabled private constructor() : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean {
        // Uses hasBgColor where FillColorEnabled uses hasFgColor; both read the same "config_fx"
        // enum value.
        return it.getValue(LayerFx::class.java, "config_fx").hasBgColor()
        }

    companion object {
        @JvmStatic
        val instance = BackgroundColorEnabled()
    }
}
