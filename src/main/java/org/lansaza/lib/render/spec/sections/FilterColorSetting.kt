/*
 * Builds a colour setting for a bitmap colour filter, enabled for overlap layer modules and shown
 * only while the "config_filter" filter has a colour.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

fun ModuleSetting.Builder.filterColor() {
    setType(ModuleSettingType.COLOR)
    setIconResId(AppResources.drawable.ic_filter_color)
    setTitleResId(AppResources.string.editor_settings_bmp_filter_color)
    // A #AARRGGBB string, not an integer like the progress defaults.
    setDefaultValue("#FFFF0000")
    enabledCheck { it is OverlapLayerModule }
    visibilityCheck { config ->
        config.getValue(BitmapColorFilter::class.java, "config_filter")
            .hasColor()
    }
}
