/*
 * Configures a URI_VECTOR builder with the bmp_svg title and vector icon; its enable check fails
 * only for a MovieModule, and its visibility check needs the scope's bitmap_mode to be VECTOR.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object UriVectorSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.URI_VECTOR)
        it.setTitleResId(R_string.editor_settings_bmp_svg)
        it.setDefaultValue("")
        it.setIconResId(R_drawable.ic_vector)
        it.setEnabledCheck(NotMovieModuleForVectorUri)
        it.setVisibilityCheck(BitmapModeIsVector)
    }
}
