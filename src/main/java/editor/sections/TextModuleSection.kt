/*
 * Defines the "text" editor section, which is enabled only for TextModule instances, always has
 * HIGH weight and holds twelve settings keyed "text_*". Nine settings are set up by private
 * functions passed to ModuleSetting.Builder.create; the three rotation entries come from
 * rotate*Setting calls that take "text_rotate_mode" plus their own key. The "text_size_type"
 * option, a FontSize, decides through four visibility checks which of width, height, max lines and
 * text size are shown. The text formula and the font use resolvers, so their defaults depend on
 * the module at hand.
 */
@file:JvmName("TextModuleSection")

package editor.sections

import resources.R
import com.google.gson.JsonArray
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.FontSize
import org.lansaza.lib.options.TextAlign
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.TextModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope
import org.lansaza.lib.render.spec.model.TextEditorOptions
import java.util.EnumSet

/**
 * The builder lambda's receiver is passed to the file-private configureSection of this file.
 */
internal val textSection = ModuleSection.Builder.create("text") {
    configureSection(this)
}
private fun isTextModule(module: RenderModule): Boolean = module is TextModule

private fun sectionWeight(module: RenderModule): ModuleSectionWeight = ModuleSectionWeight.HIGH

private fun configureSection(builder: ModuleSection.Builder) {
    builder.setPrefix("text")
    builder.setTitleResId(R.string.editor_settings_text)
    builder.setDescription("TextPrefFragment")
    builder.setIconResId(R.drawable.ic_text)
    builder.setEnabledCheck(::isTextModule)
    builder.setWeightResolver(::sectionWeight)
    // Four visibility checks below read "text_size_type" by this exact key, and the offset and
    // radius entries receive "text_rotate_mode" as their first argument.
    builder.setSettings(
        listOf(
            ModuleSetting.Builder.create("text_expression", ::expressionSetting),
            ModuleSetting.Builder.create("text_family", ::familySetting),
            ModuleSetting.Builder.create("text_size_type", ::sizeTypeSetting),
            ModuleSetting.Builder.create("text_width", ::widthSetting),
            ModuleSetting.Builder.create("text_height", ::heightSetting),
            ModuleSetting.Builder.create("text_lines", ::maxLinesSetting),
            ModuleSetting.Builder.create("text_size", ::textSizeSetting),
            ModuleSetting.Builder.create("text_align", ::alignSetting),
            ModuleSetting.Builder.create("text_filter", ::filterSetting),
            rotateModeSetting("text_rotate_mode"),
            rotateOffsetSetting("text_rotate_mode", "text_rotate_offset"),
            rotateRadiusSetting("text_rotate_mode", "text_rotate_radius"),
        )
    )
}

/**
 * The empty JsonArray default means no filter is selected at first, while EnumSet.allOf offers
 * every TextFilter constant as a choice.
 */
private fun filterSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_filter)
    builder.setType(ModuleSettingType.OPTION_SET)
    builder.setIconResId(R.drawable.ic_text_filters)
    builder.setDefaultValue(JsonArray())
    builder.setOptions(EnumSet.allOf(TextFilter::class.java))
}

/**
 * The editor options callback switches on rich text, and the default formula depends on whether
 * the module is animated.
 */
private fun expressionSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_text)
    builder.setType(ModuleSettingType.TEXT_FORMULA)
    builder.setIconResId(R.drawable.ic_text)
    builder.setEditorOptions(::enableFormulaPreview)
    builder.setDefaultValueResolver(::defaultTextFormula)
}

private fun alignSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_align)
    builder.setIconResId(R.drawable.ic_align)
    builder.setType(ModuleSettingType.OPTION)
    // Text modules default to LEFT alignment, while the series style section defaults to CENTER.
    builder.setDefaultValue(TextAlign.LEFT)
}


private fun textSizeSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_height)
    builder.setType(ModuleSettingType.NUMBER)
    builder.setDefaultValue(20)
    builder.setIconResId(R.drawable.ic_text_size)
    builder.setValidator(::isValidTextSize)
    builder.setStep(20)
    builder.setVisibilityCheck(::isTextSizeEnabled)
}

/**
 * The range is inclusive, 1 to 10000, and much wider than the 1..2000 used for series sizes.
 */
private fun isValidTextSize(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 1..10000;
}

/**
 * Unlike the other checks, this one compares constants directly: it is true only for
 * SINGLE_FONT_HEIGHT or FIXED_WIDTH, so with the default SINGLE_FONT_HEIGHT the field starts out
 * visible.
 */
private fun isTextSizeEnabled(scope: ModuleSettingsScope): Boolean {
    val sizeType = scope.getValue(FontSize::class.java, "text_size_type")
    return sizeType == FontSize.SINGLE_FONT_HEIGHT || sizeType == FontSize.FIXED_WIDTH
}

private fun maxLinesSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_text_lines)
    builder.setType(ModuleSettingType.NUMBER)
    builder.setDefaultValue(0)
    builder.setIconResId(R.drawable.ic_max_lines)
    builder.setValidator(::isValidMaxLines)
    builder.setStep(5)
    builder.setVisibilityCheck(::isMaxLinesEnabled)
}

/**
 * Zero is allowed here, unlike the size validators, so the default of 0 passes; 101 fails.
 */
private fun isValidMaxLines(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 0..100
}

private fun isMaxLinesEnabled(scope: ModuleSettingsScope): Boolean {
    // Visibility comes from FontSize.hasMaxLines for the current size type.
    return scope.getValue(FontSize::class.java, "text_size_type").hasMaxLines()
}

private fun heightSetting(builder: ModuleSetting.Builder) {
    builder.setType(ModuleSettingType.NUMBER)
    builder.setTitleResId(R.string.editor_settings_font_text_height)
    builder.setIconResId(R.drawable.ic_height)
    builder.setDefaultValue(200)
    builder.setValidator(::isValidHeight)
    builder.setStep(20)
    builder.setVisibilityCheck(::isHeightEnabled)
}

private fun isValidHeight(scope: ModuleSettingsScope, value: Int): Boolean {
    // This matches the width validator: 1 to 10000 inclusive, so the default of 200 passes.
    return value in 1..10000
}

private fun isHeightEnabled(scope: ModuleSettingsScope): Boolean {
    // Height is shown only when the chosen FontSize reports hasHeight.
    return scope.getValue(FontSize::class.java, "text_size_type").hasHeight()
}


private fun widthSetting(builder: ModuleSetting.Builder) {
    builder.setType(ModuleSettingType.NUMBER)
    builder.setTitleResId(R.string.editor_settings_font_text_width)
    builder.setIconResId(R.drawable.ic_width)
    builder.setDefaultValue(200)
    builder.setValidator(::isValidWidth)
    builder.setStep(20)
    builder.setVisibilityCheck(::isWidthEnabled)
}

private fun isValidWidth(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 1..10000
}

private fun isWidthEnabled(scope: ModuleSettingsScope): Boolean {
    // Width is shown only when the chosen FontSize reports hasWidth.
    return scope.getValue(FontSize::class.java, "text_size_type").hasWidth()
}

private fun sizeTypeSetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_size_type)
    builder.setType(ModuleSettingType.OPTION)
    builder.setIconResId(R.drawable.ic_font_type)
    builder.setDefaultValue(FontSize.SINGLE_FONT_HEIGHT)
}

private fun familySetting(builder: ModuleSetting.Builder) {
    builder.setTitleResId(R.string.editor_settings_font_family)
    builder.setType(ModuleSettingType.URI_FONT)
    builder.setIconResId(R.drawable.ic_font)
    builder.setDefaultValueResolver(::defaultFontUri)
}

private fun defaultFontUri(module: RenderModule): String {
    // This resolves the same default font path as the series style section, through a separate
    // copy private to this file.
    return AppEnvironment.getDefaultFontPath(module.getKContext().getContext())
}

// Animated modules show seconds by default
private fun defaultTextFormula(module: RenderModule): String {
    // The escaped dollar signs stop Kotlin from reading a string template, so the literal
    // dollar-delimited formula reaches the editor.
    return if (module.hasAnimation()) {
        "\$df(hh:mm:ss)\$";
    } else {
        "\$df(hh:mm)\$";
    }
}

/**
 * Only richTextEnabled is set on the options builder that setEditorOptions supplies.
 */
private fun enableFormulaPreview(builder: TextEditorOptions.TextEditorOptionsBuilder) {
    builder.richTextEnabled = true
}
