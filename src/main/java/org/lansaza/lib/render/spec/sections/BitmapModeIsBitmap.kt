/*
 * Returns true only when the scope's BitmapMode under key "bitmap_mode" equals BITMAP;
 * UriBitmapSetting uses it as its visibility check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object BitmapModeIsBitmap : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BitmapMode::class.java, "bitmap_mode") == BitmapMode.BITMAP
}
