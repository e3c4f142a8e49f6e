package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapFilterHasAmount : (ModuleConfig) -> Boolean {
    /**
     * The amount setting's visibility follows the filter stored under "bitmap_filter".
     */
    override fun invoke(it: ModuleConfig) =
        it.resolve(BitmapColorFilter::class.java, "bitmap_filter").hasAmount()
}
