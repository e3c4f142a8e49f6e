/*
 * Configures a progress-type builder for the bitmap dim value with default 0, title and icon
 * resources, and BitmapDimRange as its validator.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

/**
 * Progress setting whose validator accepts only 0 to 9998.
 */
internal object BitmapDimSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.PROGRESS)
        it.setDefaultValue(0)
        it.setTitleResId(R_string.editor_settings_bmp_dim)
        it.setIconResId(R_drawable.ic_dim)
        // The validator looks only at the integer, so the default 0 already passes it.
        it.setValidator(BitmapDimRange)
    }
}
