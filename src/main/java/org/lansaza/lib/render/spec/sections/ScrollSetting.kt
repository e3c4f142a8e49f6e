/*
 * Fills a passed builder for the wallpaper scroll mode as an OPTION setting that defaults to
 * BackgroundScroll.NORMAL. Title, icon and visibility are set in the same run block.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundScroll
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the wallpaper scroll setting builder.
 */
internal object ScrollSetting {
    fun configureScrollSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_wallpaper_scroll)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(BackgroundScroll.NORMAL)
            setIconResId(R.drawable.ic_image_scroll)
            // ScrollVisibility shows this setting only while background_type is IMAGE.
            setVisibilityCheck(ScrollVisibility)
        }
    }
}
