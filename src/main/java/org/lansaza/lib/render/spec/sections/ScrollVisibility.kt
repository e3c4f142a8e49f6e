package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object ScrollVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * Hides the scroll option for every background type except IMAGE.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
