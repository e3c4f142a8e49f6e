package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Predicate: returns true if the background type is IMAGE and the color filter has a configurable amount.
 */
internal object FilterAmountVisibility : (ModuleSettingsScope) -> Boolean {
    /**
     * Both conditions must hold; && short-circuits, so background_filter is read only when the
     * type is IMAGE.
     */
    override operator fun invoke(it: ModuleSettingsScope): Boolean =
        it.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE &&
            it.getValue(BitmapColorFilter::class.java, "background_filter").hasAmount()
}
