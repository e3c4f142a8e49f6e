/*
 * Fills a passed builder for the background type as an OPTION setting that defaults to
 * BackgroundType.SOLID. Unlike every other configurator shown here, it sets no visibility check,
 * so nothing here hides it.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the wallpaper type setting builder.
 */
internal object WallpaperTypeSetting {
    fun configureTypeSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_wallpaper_type)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(BackgroundType.SOLID)
            setIconResId(R.drawable.ic_type)
        }
    }
}
