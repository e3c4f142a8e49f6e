/*
 * Fills a passed setting builder for choosing a bitmap by URI. Title, type, empty default, icon
 * and visibility check are all set in one run block on that builder.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the bitmap URI picker setting builder.
 */
internal object BitmapSetting {
    fun configureBitmapSetting(moduleSetting: ModuleSetting.Builder) {
        moduleSetting.run {
            setTitleResId(R.string.editor_settings_wallpaper_bitmap_pick)
            setType(ModuleSettingType.URI_BITMAP)
            setDefaultValue("")
            setIconResId(R.drawable.ic_image)
            // BitmapVisibility shows this setting only while background_type is IMAGE.
            setVisibilityCheck(BitmapVisibility)
        }
    }
}
