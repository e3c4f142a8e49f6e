package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapScaleModeHasHeight : (ModuleConfig) -> Boolean {
    /**
     * Reads "bitmap_scale_mode" as BitmapScaleMode; the key must match that setting's key.
     */
    override fun invoke(it: ModuleConfig) =
        it.resolve(BitmapScaleMode::class.java, "bitmap_scale_mode").hasHeight()
}
