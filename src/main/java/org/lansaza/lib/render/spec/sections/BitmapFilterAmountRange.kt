package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapFilterAmountRange : (ModuleConfig, Int) -> Boolean {

    /**
     * Inclusive on both ends, so 0 and 100 are valid.
     */
    override fun invoke(config: ModuleConfig, value: Int) =
        value in 0..100
}
