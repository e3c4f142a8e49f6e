/*
 * Configures a URI_BITMAP builder with the pick title and image icon; its enable check fails only
 * for a MovieModule, and its visibility check needs the scope's bitmap_mode to be BITMAP.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object UriBitmapSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.URI_BITMAP)
        it.setTitleResId(R_string.editor_settings_bmp_pick)
        it.setDefaultValue("")
        it.setIconResId(R_drawable.ic_image)
        it.setEnabledCheck(NotMovieModuleForBitmapUri)
        it.setVisibilityCheck(BitmapModeIsBitmap)
    }
}
