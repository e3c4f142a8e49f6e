package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object BitmapVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * This IMAGE check is repeated across several visibility objects, so change them together.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
