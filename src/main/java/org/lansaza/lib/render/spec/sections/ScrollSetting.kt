package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundScroll
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the wallpaper scroll setting builder.
 */
internal object ScrollSetting {
    fun configureScrollSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<BackgroundScroll>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_wallpaper_scroll)
            setType(ModuleSettingType.OPTION)
            // NORMAL is the starting mode, but ScrollVisibility hides this option unless
            // background_type is IMAGE.
            setDefaultValue(BackgroundScroll.NORMAL)
            setIcon(R.drawable.ic_image_scroll)
            setVisibleWhen(ScrollVisibility)
        }
    }
}
