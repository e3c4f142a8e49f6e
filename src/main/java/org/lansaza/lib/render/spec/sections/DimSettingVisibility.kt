package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object DimSettingVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * This is the same IMAGE test used for blur, bitmap, scroll and filter, so keep them in step.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
