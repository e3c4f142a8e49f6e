package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * Validator: valid blur radius values are between 0 and 200 (inclusive).
 */
internal object BlurRadiusValidator {
    /**
     * The config is ignored, and both ends, 0 and 200, are accepted.
     */
    fun isValidBlurRadius(
        config: ModuleSettingsScope,
        value: Int,
    ): Boolean = (value in 0..200)
}
