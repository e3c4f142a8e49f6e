/*
 * Builds, once and as a top-level value, the editor section for modules whose preset style is
 * NOTIFICATION. It uses the section and setting builders. The section holds six settings under the
 * "notify" prefix, and each key starts with that prefix and an underscore. The chosen notify_icon
 * option decides, through its hasCustomExpression and hasCustomTypeface flags, which of the later
 * settings pass their visibility checks.
 */
@file:JvmName("NotifySection")

package editor.sections

import resources.R
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val notifySection: ModuleSection = ModuleSection.Builder.moduleSection("notify") {
    setPrefix("notify")
    setTitleResId(R.string.editor_settings_notification)
    setDescription("NotifyPrefFragment")
    setIconResId(R.drawable.ic_notification)
    // The enabled check compares only the module's preset style, so any module kind with the
    // NOTIFICATION style passes and every other style fails.
    setEnabledCheck { module: RenderModule -> module.getPresetStyle() == PresetStyle.NOTIFICATION }
    // The weight ignores the module and is always HIGH.
    setWeightResolver { module: RenderModule -> ModuleSectionWeight.HIGH }
    setSettings(listOf<ModuleSetting<*>>(
        ModuleSetting.Builder.moduleSetting("notify_style") {
            setTitleResId(R.string.editor_settings_notification_style)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(NotifyStyle.FULL_NORMAL)
            setIconResId(R.drawable.ic_notification)
            canBeFormula = false
            canBeGlobal = false
        },
        ModuleSetting.Builder.moduleSetting("notify_icon") {
            setTitleResId(R.string.editor_settings_notification_icon)
            setType(ModuleSettingType.OPTION)
            canBeFormula = false
            canBeGlobal = false
            setIconResId(R.drawable.ic_font_icon)
            setDefaultValue(NotifyIcon.KUSTOM_ICON)
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_pad") {
            setTitleResId(R.string.editor_settings_notification_pad)
            setType(ModuleSettingType.NUMBER)
            setIconResId(R.drawable.ic_scale)
            // notify_icon_pad has no visibility check, so unlike the text, font and spacing
            // settings below, it does not depend on the notify_icon choice.
            setDefaultValue(0)
            canBeFormula = false
            canBeGlobal = false
            setStep(5)
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_text") {
            setTitleResId(R.string.editor_settings_notification_text)
            setType(ModuleSettingType.TEXT_FORMULA)
            setIconResId(R.drawable.ic_text)
            setDefaultValue("")
            canBeFormula = false
            canBeGlobal = false
            // Shown only while the module's current notify_icon option reports
            // hasCustomExpression.
            setVisibilityCheck { it.getValue(NotifyIcon::class.java, "notify_icon").hasCustomExpression }
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_font") {
            setTitleResId(R.string.editor_settings_notification_font)
            setType(ModuleSettingType.URI_FONT)
            // The default font path is resolved from the module's context through a resolver, not
            // fixed in the builder like the other defaults in this section.
            setDefaultValueResolver { AppEnvironment.getDefaultFontPath(it.getKContext().getContext()) }
            setIconResId(R.drawable.ic_font)
            canBeFormula = false
            // The font and line spacing settings share the same hasCustomTypeface check, so they
            // pass or fail it together.
            setVisibilityCheck { it.getValue(NotifyIcon::class.java, "notify_icon").hasCustomTypeface }
        },
        ModuleSetting.Builder.moduleSetting("notify_icon_line_spacing") {
            setTitleResId(R.string.editor_settings_notification_line_space)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            canBeFormula = false
            canBeGlobal = false
            // Same 0 default and step of 5 as notify_icon_pad.
            setStep(5)
            setIconResId(R.drawable.ic_margin)
            setVisibilityCheck { it.getValue(NotifyIcon::class.java, "notify_icon").hasCustomTypeface }
        }
    ))
}
