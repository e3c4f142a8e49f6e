/*
 * Fills a passed builder for the dim amount as a PROGRESS setting that starts at 0. It is checked
 * by DimAmountValidator and shown only while background_type is IMAGE.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the dim amount setting builder.
 */
internal object DimSetting {
    fun configureDimSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_bmp_dim)
            setType(ModuleSettingType.PROGRESS)
            setDefaultValue(0)
            // Accepts 0 to 100 inclusive, so 100 passes and 101 fails.
            setValidator(DimAmountValidator::isValidDimAmount)
            setIconResId(R.drawable.ic_dim)
            setVisibilityCheck(DimSettingVisibility)
        }
    }
}
