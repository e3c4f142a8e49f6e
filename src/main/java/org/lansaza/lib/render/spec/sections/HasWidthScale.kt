/*
 * Reads the BitmapScaleMode under key "bitmap_scale_mode" from the scope and returns its
 * hasWidth() result.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object HasWidthScale : (ModuleSettingsScope) -> Boolean {
    override fun invoke(config: ModuleSettingsScope): Boolean = config.getValue(BitmapScaleMode::class.java, "bitmap_scale_mode").hasWidth()
}
