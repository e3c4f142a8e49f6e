package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Filter amount slider, 0..100 with default 0, shown only when the selected filter reports an
 * amount.
 */
internal class BitmapFilterAmountSetting :
    (ModuleSettingSpec.ModuleSettingBuilder<Int>) -> Unit {

    override fun invoke(setting: ModuleSettingSpec.ModuleSettingBuilder<Int>) {
        with(setting) {
            type(ModuleSettingType.PROGRESS)
            default(0)
            label(R.string.editor_settings_bmp_filter_amount)
            verify(BitmapFilterAmountRange())
            icon(R.drawable.ic_amount)
            filter(BitmapFilterHasAmount())
        }
    }
}
