package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleConfig

internal object BitmapModeIsVector : (ModuleConfig) -> Boolean {
    /**
     * Mirrors BitmapModeIsBitmap on the same key. Any other mode hides the vector setting.
     */
    override fun invoke(it: ModuleConfig): Boolean = it.getEnum(BitmapMode::class.java, "bitmap_mode") == BitmapMode.VECTOR
}
