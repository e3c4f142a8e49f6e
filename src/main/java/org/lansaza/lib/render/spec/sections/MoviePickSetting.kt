/*
 * Configures a URI_MOVIE-type builder with the pick title and image icon resources, and
 * MovieModuleForPick as its enable check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object MoviePickSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.URI_MOVIE)
        it.setTitleResId(R_string.editor_settings_bmp_pick)
        it.setDefaultValue("")
        it.setIconResId(R_drawable.ic_image)
        // UriBitmapSetting uses the same title and icon resources, but its enable check gives the
        // opposite result.
        it.setEnabledCheck(MovieModuleForPick)
    }
}
