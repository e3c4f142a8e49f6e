/*
 * Configures a number-type builder for bitmap width: default 100, step 5, WidthRange as validator,
 * and HasWidthScale as visibility check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object BitmapWidthSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.NUMBER)
        it.setDefaultValue(100)
        it.setTitleResId(R_string.editor_settings_bmp_width)
        // WidthRange accepts 1 to 9998, so 0 fails while the default 100 passes.
        it.setValidator(WidthRange)
        it.setStep(5)
        it.setIconResId(R_drawable.ic_width)
        it.setVisibilityCheck(HasWidthScale)
    }
}
