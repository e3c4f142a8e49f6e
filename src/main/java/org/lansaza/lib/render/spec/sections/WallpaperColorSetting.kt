/*
 * Fills a passed builder for the wallpaper color as a COLOR setting. ColorSettingVisibility shows
 * it only while background_type is SOLID.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the wallpaper color setting builder.
 */
internal object WallpaperColorSetting {
    fun configureColorSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_wallpaper_color)
            setType(ModuleSettingType.COLOR)
            // Unlike the other settings here, the default is passed through
            // setDefaultValueResolver instead of setDefaultValue.
            setDefaultValueResolver(WallpaperColorDefault)
            setIconResId(R.drawable.ic_color)
            setVisibilityCheck(ColorSettingVisibility)
        }
    }
}
