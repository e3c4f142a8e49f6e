package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Validator: valid dim amount values are between 0 and 100 (inclusive).
 */
internal object DimAmountValidator {
    /**
     * Accepts 0 through 100 inclusive; the config is never consulted.
     */
    fun isValidDimAmount(
        config: ModuleSettingsScope,
        value: Int,
    ): Boolean = (value in 0..100)
}
