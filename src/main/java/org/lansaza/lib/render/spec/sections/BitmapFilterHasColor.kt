package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapFilterHasColor : (ModuleConfig) -> Boolean {
    /**
     * Same "bitmap_filter" key as the amount check, but tests hasColor instead.
     */
    override fun invoke(it: ModuleConfig) =
        it.resolve(BitmapColorFilter::class.java, "bitmap_filter").hasColor()
}
