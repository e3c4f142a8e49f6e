package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleConfig

internal object HasWidthScale : (ModuleConfig) -> Boolean {
    /**
     * This key string must match the key the scale option is stored under.
     */
    override fun invoke(config: ModuleConfig): Boolean = config.getEnum(BitmapScaleMode::class.java, "bitmap_scale_mode").hasWidth()
}
