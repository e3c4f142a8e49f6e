package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapBlurRange : (ModuleConfig, Int) -> Boolean {

    /**
     * Inclusive bounds: 0 and 100 both pass.
     */
    override fun invoke(config: ModuleConfig, value: Int) =
        value in 0..100

}
