package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.MovieMode
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

internal object BitmapModeSetting : (ModuleSettingSpec.ModuleSettingBuilder<MovieMode>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<MovieMode>) {
        it.setType(ModuleSettingType.OPTION)
        it.setTitle(R_string.editor_settings_bmp_mode)
        it.setDefaultValue(MovieMode.LOOP)
        it.setIcon(R_drawable.ic_bitmap)
        // Shown only for MovieModule. BitmapModeBitmapSetting has the same title and the opposite
        // filter, so each module gets one mode option.
        it.setModuleFilter(MovieModuleForMode)
    }
}
