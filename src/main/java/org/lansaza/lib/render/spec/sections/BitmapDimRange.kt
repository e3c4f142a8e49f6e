package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

internal object BitmapDimRange : (ModuleConfig, Int) -> Boolean {
    override fun invoke(config: ModuleConfig, int: Int): Boolean {
        // `until` leaves out its end, so 1 to 9998 pass and 0, negatives and 9999 fail.
        return int in 1 until 9999
    }
}
