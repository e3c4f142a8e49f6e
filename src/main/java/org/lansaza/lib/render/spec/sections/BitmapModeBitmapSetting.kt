/*
 * Configures an option-type builder for bitmap mode, defaulting to BitmapMode.BITMAP, with title
 * and icon resources.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object BitmapModeBitmapSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.OPTION)
        it.setTitleResId(R_string.editor_settings_bmp_mode)
        it.setDefaultValue(BitmapMode.BITMAP)
        it.setIconResId(R_drawable.ic_bitmap)
        // NotMovieModuleForBitmapMode returns true for any RenderModule that is not a MovieModule,
        // so a MovieModule gets false here.
        it.setEnabledCheck(NotMovieModuleForBitmapMode)
    }
}
