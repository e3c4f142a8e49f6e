package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

internal object BitmapModeBitmapSetting : (ModuleSettingSpec.ModuleSettingBuilder<Any>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<Any>) {
        it.setType(ModuleSettingType.OPTION)
        it.setTitle(R_string.editor_settings_bmp_mode)
        it.setDefaultValue(BitmapMode.BITMAP)
        it.setIcon(R_drawable.ic_bitmap)
        // The default is a BitmapMode, while BitmapModeSetting defaults to a MovieMode. The filter
        // keeps the two on separate sets of modules.
        it.setModuleFilter(NotMovieModuleForBitmapMode)
    }
}
