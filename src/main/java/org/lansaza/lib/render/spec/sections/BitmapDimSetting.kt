package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

/**
 * Progress setting whose validator accepts only 1 to 9998.
 */
internal object BitmapDimSetting : (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        it.setType(ModuleSettingType.PROGRESS)
        it.setDefaultValue(0)
        it.setTitle(R_string.editor_settings_bmp_dim)
        it.setIcon(R_drawable.ic_dim)
        it.setValidator(BitmapDimRange)
    }
}
