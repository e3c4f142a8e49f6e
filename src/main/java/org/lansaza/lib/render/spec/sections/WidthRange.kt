package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

internal object WidthRange : (ModuleConfig, Int) -> Boolean {
    override fun invoke(config: ModuleConfig, int: Int): Boolean {
        // Accepts 1 to 9998. Zero, negatives and anything from 9999 up are rejected.
        return int in 1 until 9999
    }
}
