/*
 * Returns true only when the scope's BitmapMode under key "bitmap_mode" equals VECTOR;
 * UriVectorSetting uses it as its visibility check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object BitmapModeIsVector : (ModuleSettingsScope) -> Boolean {
    override fun invoke(it: ModuleSettingsScope): Boolean = it.getValue(BitmapMode::class.java, "bitmap_mode") == BitmapMode.VECTOR
}
