package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the dim amount setting builder.
 */
internal object DimSetting {
    fun configureDimSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_bmp_dim)
            setType(ModuleSettingType.PROGRESS)
            setDefaultValue(0)
            // The default 0 lies inside the 0..100 range the validator accepts, so a new module
            // starts with a valid value.
            setValidator(DimAmountValidator::isValidDimAmount)
            setIcon(R.drawable.ic_dim)
            setVisibleWhen(DimSettingVisibility)
        }
    }
}
