package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable as R_drawable
import resources.AppResources.string as R_string

internal object UriBitmapSetting : (ModuleSettingSpec.ModuleSettingBuilder<Any>) -> Unit {
    override fun invoke(it: ModuleSettingSpec.ModuleSettingBuilder<Any>) {
        it.setType(ModuleSettingType.URI_BITMAP)
        it.setTitle(R_string.editor_settings_bmp_pick)
        it.setDefaultValue("")
        it.setIcon(R_drawable.ic_image)
        it.setModuleFilter(NotMovieModuleForBitmapUri)
        // Needs both checks: the module must not be a MovieModule, and bitmap_mode must be BITMAP.
        // In VECTOR mode, UriVectorSetting shows instead.
        it.setVisibleIf(BitmapModeIsBitmap)
    }
}
