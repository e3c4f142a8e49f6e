package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleConfig

internal object BitmapModeIsBitmap : (ModuleConfig) -> Boolean {
    /**
     * This key string must match the key the bitmap mode is stored under.
     */
    override fun invoke(it: ModuleConfig): Boolean = it.getEnum(BitmapMode::class.java, "bitmap_mode") == BitmapMode.BITMAP
}
