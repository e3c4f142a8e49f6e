package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object FilterVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * The filter picker needs IMAGE, and the amount setting adds a hasAmount() check.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
