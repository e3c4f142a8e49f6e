package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object DimSettingVisibility : (ModuleConfig) -> Boolean {
    /**
     * This is the same IMAGE test used for blur, bitmap, scroll and filter, so keep them in step.
     */
    override operator fun invoke(it: ModuleConfig): Boolean = it.getOption(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
