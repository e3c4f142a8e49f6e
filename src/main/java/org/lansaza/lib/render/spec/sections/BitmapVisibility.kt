package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleConfig

/**
 * Predicate: returns true if the background type is IMAGE.
 */
internal object BitmapVisibility : (ModuleConfig) -> Boolean {
    /**
     * This IMAGE check is repeated across several visibility objects, so change them together.
     */
    override operator fun invoke(it: ModuleConfig): Boolean = it.getOption(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
}
