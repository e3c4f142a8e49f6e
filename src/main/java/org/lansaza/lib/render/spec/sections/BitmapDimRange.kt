package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

internal object BitmapDimRange : (ModuleSettingsScope, Int) -> Boolean {
    override fun invoke(config: ModuleSettingsScope, int: Int): Boolean {
        // `until` leaves out its end, so 1 to 9998 pass and 0, negatives and 9999 fail.
        return int in 1 until 9999
    }
}
