/*
 * Configures an option-type builder for bitmap sizing with default BitmapScaleMode.FIT_WIDTH plus
 * title and icon resources.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable as R_drawable
import resources.R.string as R_string

internal object BitmapScaleSetting : (ModuleSetting.Builder) -> Unit {
    override fun invoke(it: ModuleSetting.Builder) {
        it.setType(ModuleSettingType.OPTION)
        // No enable or visibility check is set here, unlike the URI and mode settings in this
        // package.
        it.setDefaultValue(BitmapScaleMode.FIT_WIDTH)
        it.setTitleResId(R_string.editor_settings_bmp_sizing)
        it.setIconResId(R_drawable.ic_scale)
    }
}
