package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Validator: valid filter amount values are between 0 and 100 (inclusive).
 */
internal object FilterAmountValidator {
    /**
     * Accepts 0 through 100 inclusive, the same range as the dim amount.
     */
    fun isValidFilterAmount(
        config: ModuleSettingsScope,
        value: Int,
    ): Boolean = (value in 0..100)
}
