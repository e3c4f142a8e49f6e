package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleConfig

internal class BitmapRemoveBackgroundRange : (ModuleConfig, Int) -> Boolean {

    /**
     * Inclusive range: 0 and 100 pass, 101 fails.
     */
    override fun invoke(config: ModuleConfig, value: Int) = value in 0..100
}
