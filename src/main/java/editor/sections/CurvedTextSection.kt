@file:JvmName("CurvedTextSection")

package editor.sections

import com.google.gson.JsonArray
import editor.R
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.CurvedTextMode
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.CurvedTextModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope
import java.util.EnumSet

/**
 * Built once when this file's top-level state is first touched; the section getter at the bottom
 * hands out this same instance.
 */
private val curvedTextSection = ModuleSection.Builder.create("curved_text") {
    configureSection(this)
}

private fun configureSection(builder: ModuleSection.Builder) {
    builder.apply {
        setPrefix("text")
        setTitleResId(R.string.editor_settings_text)
        setDescription("CurvedTextPrefFragment")
        setIconResId(R.drawable.ic_curved_text)
        // The section applies only to CurvedTextModule instances; other module types never get
        // these settings.
        setEnabledCheck { it is CurvedTextModule }
        setWeightResolver { getSectionWeight(it) }
        // The rotate helpers get the same "text_rotate_mode" key so the offset and radius settings
        // follow whatever mode that setting holds.
        setSettings(listOf(
            ModuleSetting.Builder.create("text_expression") { textExpressionSetting() },
            ModuleSetting.Builder.create("text_family") { fontFamilySetting() },
            ModuleSetting.Builder.create("text_size") { fontHeightSetting() },
            ModuleSetting.Builder.create("text_mode") { fontModeSetting() },
            ModuleSetting.Builder.create("text_filter") { fontFilterSetting() },
            ModuleSetting.Builder.create("text_angle") { angleSetting() },
            ModuleSetting.Builder.create("text_width") { textWidthSetting() },
            ModuleSetting.Builder.create("text_spacing") { textSpacingSetting() },
            rotateModeSetting("text_rotate_mode"),
            rotateOffsetSetting("text_rotate_mode", "text_rotate_offset"),
            rotateRadiusSetting("text_rotate_mode", "text_rotate_radius"),
            ModuleSetting.Builder.create("text_ratio") { shapeRatioSetting() },
            ModuleSetting.Builder.create("text_skew") { skewSetting() }
        ))
    }
}

/**
 * Weight is HIGH for every module passed in; the module is not inspected.
 */
private fun getSectionWeight(module: RenderModule): ModuleSectionWeight {
    return ModuleSectionWeight.HIGH
}

private fun ModuleSetting.Builder.textExpressionSetting() {
    setTitleResId(R.string.editor_settings_text)
    setType(ModuleSettingType.TEXT_FORMULA)
    setIconResId(R.drawable.ic_text)
    // Default text depends on the module, e.g. an animated module starts with seconds in its time
    // formula.
    setDefaultValueResolver { defaultTextFormula(it) }
}

// Animated modules show seconds by default
private fun defaultTextFormula(module: RenderModule): String =
    if (module.hasAnimation()) "\$df(hh:mm:ss)\$" else "\$df(hh:mm)\$"

private fun ModuleSetting.Builder.fontFamilySetting() {
    setTitleResId(R.string.editor_settings_font_family)
    setType(ModuleSettingType.URI_FONT)
    setDefaultValueResolver { defaultFontUri(it) }
    setIconResId(R.drawable.ic_font)
}

private fun defaultFontUri(module: RenderModule): String =
    AppEnvironment.getDefaultFontPath(module.kContext.getContext())

private fun ModuleSetting.Builder.fontHeightSetting() {
    setTitleResId(R.string.editor_settings_font_height)
    setType(ModuleSettingType.NUMBER)
    setIconResId(R.drawable.ic_text_size)
    setDefaultValue(20)
    // Inclusive range; from the default of 20, stepping by 20 reaches the 720 cap after 35 steps.
    setValidator { _, i -> i in 1..720 }
    setStep(20)
}

private fun ModuleSetting.Builder.fontModeSetting() {
    setTitleResId(R.string.editor_settings_font_mode)
    setType(ModuleSettingType.OPTION)
    setDefaultValue(CurvedTextMode.AUTO)
    setIconResId(R.drawable.ic_font_mode)
}

private fun ModuleSetting.Builder.fontFilterSetting() {
    setTitleResId(R.string.editor_settings_font_filter)
    setType(ModuleSettingType.OPTION_SET)
    // An empty array means no filter is selected by default; any subset of TextFilter values may
    // be chosen.
    setDefaultValue(JsonArray())
    setIconResId(R.drawable.ic_text_size)
    setOptions(EnumSet.allOf(TextFilter::class.java))
}

private fun ModuleSetting.Builder.angleSetting() {
    setTitleResId(R.string.editor_settings_shape_angle)
    setType(ModuleSettingType.NUMBER)
    setIconResId(R.drawable.ic_text_angle)
    setDefaultValue(0)
    // Inclusive on both ends, so -360 and 360 both pass; a step of 15 gives 24 steps each way from
    // 0.
    setValidator { _, i -> i in -360..360 }
    setStep(15)
}

private fun ModuleSetting.Builder.textWidthSetting() {
    setTitleResId(R.string.editor_settings_font_text_width)
    setType(ModuleSettingType.NUMBER)
    setDefaultValue(200)
    setIconResId(R.drawable.ic_width)
    setStep(25)
    setValidator { _, i -> i in 1..1000 }
    // Hidden unless the current text_mode reports a width, so the stored width can outlive a mode
    // change.
    setVisibilityCheck { hasTextWidth(it) }
}

/**
 * The "text_mode" key must match the key registered in the section's settings list.
 */
private fun hasTextWidth(scope: ModuleSettingsScope) =
    scope.getValue(CurvedTextMode::class.java, "text_mode").hasWidth()

private fun ModuleSetting.Builder.textSpacingSetting() {
    setTitleResId(R.string.editor_settings_font_text_spacing)
    setType(ModuleSettingType.NUMBER)
    setIconResId(R.drawable.ic_text_spacing)
    setDefaultValue(0)
    setStep(5)
    setValidator { _, i -> i in -1000..1000 }
    // Shown only for modes that report spacing; the 0 default keeps spacing neutral otherwise.
    setVisibilityCheck { hasTextSpacing(it) }
}

private fun hasTextSpacing(scope: ModuleSettingsScope) =
    scope.getValue(CurvedTextMode::class.java, "text_mode").hasSpacing()

private fun ModuleSetting.Builder.shapeRatioSetting() {
    setTitleResId(R.string.editor_settings_shape_ratio)
    setType(ModuleSettingType.NUMBER)
    setDefaultValue(0)
    setIconResId(R.drawable.ic_scale)
    // Inclusive -80..80 in steps of 5 gives 16 steps each side of 0.
    setValidator { _, i -> i in -80..80 }
    setStep(5)
}

private fun ModuleSetting.Builder.skewSetting() {
    setTitleResId(R.string.editor_settings_shape_skew)
    setType(ModuleSettingType.NUMBER)
    setDefaultValue(0)
    setIconResId(R.drawable.ic_text_skew)
    setStep(25)
    // Inclusive -1000..1000; with a step of 25 that is 40 steps each way.
    setValidator { _, i -> i in -1000..1000 }
}

val section
    get() = curvedTextSection
