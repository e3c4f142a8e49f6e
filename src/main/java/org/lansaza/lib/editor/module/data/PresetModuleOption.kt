/*
 * Describes one option that a preset module lists, tying a setting key and its type to a label, a
 * setting entry and an optional icon.
 */
package org.lansaza.lib.editor.module.data

import androidx.annotation.DrawableRes
import java.util.Locale
import org.lansaza.lib.editor.settings.data.PresetSettingEntry

/**
 * normalizedKey joins the key and the enum name, then lowercases them, so the key "Foo" with
 * GLOBAL_SWITCH gives "foo_global_switch".
 */
data class PresetModuleOption(
        val setting_key: String,
        val type:  PresetModuleOptionType = PresetModuleOptionType.OPTION,
        val label: String,
        val entry: PresetSettingEntry,
        @DrawableRes val iconRes: Int? = null,
) {
    // Lowercase "<key>_<type>" identifier of this option
    val normalizedKey: String = "%s_%s".format(setting_key, type).toLowerCase(Locale.ROOT)
}
