package editor.sections

import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * Section key and prefix are both "notify"; every setting key below begins with that prefix.
 */
val notifySection: ModuleSection = ModuleSection.Builder.moduleSection("notify") {
    setPrefix("notify")
    setTitleResId(Resources.AppResources.StringRes.editor_settings_notification)
    setDescription("NotifyPrefFragment")
    setIconResId(Resources.AppResources.DrawableRes.ic_notification)
    // Shown only for modules whose preset style is NOTIFICATION; any other style hides the whole
    // section.
    setEnabledCheck { module: RenderModule -> module.getPresetStyle() == PresetStyle.NOTIFICATION }
    // Weight is HIGH for every module, because the lambda ignores its argument.
    setWeightResolver { module: RenderModule -> ModuleSectionWeight.HIGH }
    setSettings(listOf<ModuleSetting>(
        ModuleSetting.Builder.moduleSetting("notify_style") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_style)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(NotifyStyle.FULL_NORMAL)
            setIconResId(Resources.AppResources.DrawableRes.ic_notification)
            setRequired(false)
            setSupportsPreset(false)
        },
        ModuleSetting.Builder.moduleSetting("notify_icon") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_icon)
            setType(ModuleSettingType.OPTION)
            setRequired(false)
            setSupportsPreset(false)
            setIconResId(Resources.AppResources.DrawableRes.ic_font_icon)
            setDefaultValue(NotifyIcon.KUSTOM_ICON)
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_pad") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_pad)
            setType(ModuleSettingType.NUMBER)
            setIconResId(Resources.AppResources.DrawableRes.ic_scale)
            setDefaultValue(0)
            setRequired(false)
            setSupportsPreset(false)
            setMaxValue(5)
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_text") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_text)
            setType(ModuleSettingType.TEXT_FORMULA)
            setIconResId(Resources.AppResources.DrawableRes.ic_text)
            setDefaultValue("")
            setRequired(false)
            setSupportsPreset(false)
            // The text formula only matters when the selected NotifyIcon option uses a custom
            // expression, so it stays hidden otherwise.
            setVisibilityCheck { it.getSetting(NotifyIcon::class.java, "notify_icon").hasCustomExpression }
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_font") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_font)
            setType(ModuleSettingType.URI_FONT)
            // The default font is computed from the module's app context rather than stored as a
            // literal.
            setDefaultProvider { AppEnvironment.getDefaultFontUri(it.getKContext().getAppContext()) }
            setIconResId(Resources.AppResources.DrawableRes.ic_font)
            setRequired(false)
            // Font and line spacing share the same hasCustomTypeface check, so they appear and
            // disappear together.
            setVisibilityCheck { it.getSetting(NotifyIcon::class.java, "notify_icon").hasCustomTypeface }
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_line_spacing") {
            setTitleResId(Resources.AppResources.StringRes.editor_settings_notification_line_space)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            setRequired(false)
            setSupportsPreset(false)
            // Same 0 default and 5 cap as notify_icon_pad.
            setMaxValue(5)
            setIconResId(Resources.AppResources.DrawableRes.ic_margin)
            setVisibilityCheck { it.getSetting(NotifyIcon::class.java, "notify_icon").hasCustomTypeface }
        }
    ))
}
