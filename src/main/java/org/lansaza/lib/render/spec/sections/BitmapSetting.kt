package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import res.R

/**
 * Configures the bitmap URI picker setting builder.
 */
internal object BitmapSetting {
    fun configureBitmapSetting(moduleSetting: ModuleSettingSpec.ModuleSettingBuilder<String>) {
        moduleSetting.run {
            setTitle(R.string.editor_settings_wallpaper_bitmap_pick)
            setType(ModuleSettingType.URI_BITMAP)
            setDefaultValue("")
            setIcon(R.drawable.ic_image)
            // The picker appears only for IMAGE, like blur, dim, scroll and filter.
            setVisibleWhen(BitmapVisibility)
        }
    }
}
