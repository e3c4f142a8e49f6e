package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

internal object UriVectorSetting : (ModuleSettingSpec.ModuleSettingBuilder<Any>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<Any>) {
        it.setType(ModuleSettingType.URI_VECTOR)
        it.setTitle(R_string.editor_settings_bmp_svg)
        it.setDefaultValue("")
        it.setIcon(R_drawable.ic_vector)
        it.setModuleFilter(NotMovieModuleForVectorUri)
        // Visible only when bitmap_mode is VECTOR, so it never shows together with
        // UriBitmapSetting.
        it.setVisibleIf(BitmapModeIsVector)
    }
}
