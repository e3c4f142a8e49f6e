package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

/**
 * Has no module filter and no visibility rule, so it appears for movie and non-movie modules
 * alike. It defaults to FIT_WIDTH.
 */
internal object BitmapScaleSetting : (ModuleSettingSpec.ModuleSettingBuilder<BitmapScaleMode>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<BitmapScaleMode>) {
        it.setType(ModuleSettingType.OPTION)
        it.setDefaultValue(BitmapScaleMode.FIT_WIDTH)
        it.setTitle(R_string.editor_settings_bmp_sizing)
        it.setIcon(R_drawable.ic_scale)
    }
}
