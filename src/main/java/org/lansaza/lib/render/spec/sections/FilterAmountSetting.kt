/*
 * Builds a progress setting for a bitmap colour filter's amount, enabled for overlap layer modules
 * and shown only while the "config_filter" filter has an amount.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

fun ModuleSetting.Builder.filterAmount() {
    setType(ModuleSettingType.PROGRESS)
    setDefaultValue(0)
    setTitleResId(AppResources.string.editor_settings_bmp_filter_amount)
    setIconResId(AppResources.drawable.ic_amount)
    // Inclusive range: 0 and 100 pass, 101 fails.
    validator { _, value -> value in (0..100) }
    enabledCheck { it is OverlapLayerModule }
    visibilityCheck { config ->
        config.getValue(BitmapColorFilter::class.java, "config_filter")
            .hasAmount()
    }
}
