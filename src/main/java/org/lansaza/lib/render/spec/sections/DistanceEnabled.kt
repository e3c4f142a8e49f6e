package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * An instance of [Function1] to check if the distance setting is enabled, that is if the selected fx has a distance.
 */
internal class DistanceEnabled private constructor() : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean {
        // Enabled only when the LayerFx under "config_fx" reports hasDistance. Visibility is
        // decided separately by DistanceVisibility.
        return it.getValue(LayerFx::class.java, "config_fx").hasDistance()
        }

    companion object {
        @JvmStatic
        val instance = DistanceEnabled()
    }
}
