package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is SOLID.
 */
internal object ColorSettingVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * This is the only predicate here that tests SOLID; the image-related ones test IMAGE.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.SOLID
}
