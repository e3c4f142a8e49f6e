/*
 * Configures an option-type builder with the bitmap mode title and icon resources, a
 * MovieMode.LOOP default, and an enable check.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.MovieMode
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object BitmapModeSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.OPTION)
        it.setTitleResId(R_string.editor_settings_bmp_mode)
        it.setDefaultValue(MovieMode.LOOP)
        it.setIconResId(R_drawable.ic_bitmap)
        // MovieModuleForMode returns true only for a MovieModule.
        it.setEnabledCheck(MovieModuleForMode)
    }
}
