/*
 * Defines the editor section for font-icon modules, with a set picker, icon, size, colour mode and
 * the shared rotate settings. The icon set's default is computed from the scope's context through
 * AppEnvironment rather than being fixed. The colour-mode option appears only when isColoredIcon
 * finds that the current icon_icon value names an icon that SvgIcon reports as colourable, so that
 * setting depends on icon_icon.
 */
@file:JvmName("FontIconSection")

package editor.sections

import editor.R
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.content.model.SvgIcon
import org.lansaza.lib.extensions.toIconIdOrNull
import org.lansaza.lib.options.IconColorMode
import org.lansaza.lib.render.FontIconModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

val fontIconSection = ModuleSection.Builder.moduleSection("icon") {
    prefix = "icon"
    titleResId = R.string.editor_settings_fonticon
    description = "FontIconPrefFragment"
    iconResId = R.drawable.ic_font_icon
    enabledCheck { it is FontIconModule }
    weightResolver { ModuleSectionWeight.HIGH }
    settings = listOf(
            ModuleSetting.Builder.moduleSetting("icon_set") {
                type = ModuleSettingType.URI_ICON_SET
                titleResId = R.string.editor_settings_fonticon_set
                iconResId = R.drawable.ic_icon_set
                // The default comes from the scope's kContext, not from a constant, so it follows
                // the running app environment.
                defaultValueResolver { AppEnvironment.getIconsFontPath(it.kContext.context) }
            },
            ModuleSetting.Builder.moduleSetting("icon_icon") {
                type = ModuleSettingType.FONT_ICON
                titleResId = R.string.editor_settings_fonticon_icon
                iconResId = R.drawable.ic_icon
                defaultValue = "star"
            },
            ModuleSetting.Builder.moduleSetting("icon_size") {
                titleResId = R.string.editor_settings_fonticon_size
                type = ModuleSettingType.NUMBER
                defaultValue = 80
                step = 20
                iconResId = R.drawable.ic_size
                // Accepts 1 to 10000, and the default of 80 lies inside this range.
                validator { _, i -> i in 1..10000 }
            },
            ModuleSetting.Builder.moduleSetting("icon_color_mode") {
                type = ModuleSettingType.OPTION
                titleResId = R.string.editor_settings_paint_mode
                iconResId = R.drawable.ic_color_mode
                defaultValue = IconColorMode.DEFAULT
                // This is hidden for any icon value that isColoredIcon rejects, including the
                // "star" default, because that value does not start with '#'.
                visibilityCheck { isColoredIcon(it) }
            },
            // --- TRANSFORM
            rotateModeSetting("icon_rotate_mode"),
            rotateOffsetSetting("icon_rotate_mode", "icon_rotate_offset"),
            rotateRadiusSetting("icon_rotate_mode", "icon_rotate_radius")
    )
}

// Icons written as "<set>#<id>" are looked up by the part after the first '#'
private fun isColoredIcon(reader: ModuleSettingsScope): Boolean {
    // Only values that begin with '#' pass. For "#abc", split gives ["", "abc"], so index 1 is the
    // text after the leading '#'. If any step yields null, such as a text that toIconIdOrNull
    // cannot convert, the elvis operator makes the result false.
    return reader.getString("icon_icon")
            ?.takeIf { it.startsWith("#") }
            ?.split("#")
            ?.get(1)
            ?.toIconIdOrNull()
            ?.let { SvgIcon.isColorable(it) }
            ?: false
}
