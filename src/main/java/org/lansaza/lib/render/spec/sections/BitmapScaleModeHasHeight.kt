/*
 * Reads the BitmapScaleMode stored under the key bitmap_scale_mode from the scope and returns its
 * hasHeight result, which BitmapHeightSetting uses to decide visibility.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal class BitmapScaleModeHasHeight : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope) =
        it.getValue(BitmapScaleMode::class.java, "bitmap_scale_mode").hasHeight()
}
