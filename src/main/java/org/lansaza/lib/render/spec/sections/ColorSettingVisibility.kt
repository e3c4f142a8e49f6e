package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Predicate: returns true if the background type is SOLID.
 */
internal object ColorSettingVisibility : (ModuleConfig) -> Boolean {
    /**
     * This is the only predicate here that tests SOLID; the image-related ones test IMAGE.
     */
    override operator fun invoke(it: ModuleConfig): Boolean = it.getOption(BackgroundType::class.java, "background_type") == BackgroundType.SOLID
}
