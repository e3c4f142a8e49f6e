package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object BitmapDimRange : (ModuleSettingsScope, Int) -> Boolean {
    override fun invoke(config: ModuleSettingsScope, int: Int): Boolean {
        // `until` leaves out its end, so 0 to 9998 pass and negatives and 9999 fail.
        return int in 0 until 9999
    }
}
