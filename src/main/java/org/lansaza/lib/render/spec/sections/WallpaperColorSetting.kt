package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the wallpaper color setting builder.
 */
internal object WallpaperColorSetting {
    fun configureColorSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<String>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_wallpaper_color)
            setType(ModuleSettingType.COLOR)
            // The default comes from WallpaperColorDefault rather than a literal, unlike the other
            // settings here.
            setDefaultValueProvider(WallpaperColorDefault)
            setIcon(R.drawable.ic_color)
            // The color is shown for SOLID, while the image settings need IMAGE.
            setVisibleWhen(ColorSettingVisibility)
        }
    }
}
