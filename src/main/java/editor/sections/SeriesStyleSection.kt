/*
 * Defines the "series_style" editor section, which is enabled only for SeriesModule instances and
 * holds ten settings whose keys start with "style_". Each setting is set up by a private function
 * passed by reference to ModuleSetting.Builder.create, which fills in type, title, icon, default,
 * step and, for some, a validator or visibility check. The "style_mode" option, a
 * SeriesSpacingMode, controls whether "style_size" and "style_spacing" are shown: their visibility
 * checks read its current value through the ModuleSettingsScope. The font default is not fixed; it
 * is resolved per module from that module's context.
 */
@file:JvmName("SeriesStyleSection")

package editor.sections

import resources.R
import kotlin.collections.listOf
import org.lansaza.lib.options.GrowMode
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.options.SeriesSpacingMode
import org.lansaza.lib.options.TextAlign
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope

/**
 * The lambda runs with the section builder as receiver, so `this` is handed to the file-private
 * configureSection.
 */
internal val seriesStyleSection = ModuleSection.Builder.create("series_style") {
    configureSection(this)
}

private fun isSeriesModule(module: RenderModule): Boolean {
    return module is SeriesModule
}

private fun configureSection(builder: ModuleSection.Builder) {
    builder.setPrefix("style")
    builder.setTitleResId(R.string.editor_settings_style)
    builder.setDescription("SeriesStylePrefFragment")
    builder.setIconResId(R.drawable.ic_series_style)
    builder.setEnabledCheck(::isSeriesModule)
    // The key "style_mode" is also read by isSpacingEnabled and isSizeEnabled, so renaming it here
    // means renaming it in both checks too.
    builder.setSettings(
        listOf(
            ModuleSetting.Builder.create("style_style", ::styleSetting),
            ModuleSetting.Builder.create("style_mode", ::spacingModeSetting),
            ModuleSetting.Builder.create("style_size", ::sizeSetting),
            ModuleSetting.Builder.create("style_spacing", ::spacingSetting),
            ModuleSetting.Builder.create("style_tsize", ::tsizeSetting),
            ModuleSetting.Builder.create("style_tfamily", ::familySetting),
            ModuleSetting.Builder.create("style_align", ::alignSetting),
            ModuleSetting.Builder.create("style_gmode", ::growModeSetting),
            ModuleSetting.Builder.create("style_grow", ::growSetting),
            ModuleSetting.Builder.create("style_rotate", ::rotateSetting)
        )
    )
}

/**
 * There is no validator, so any number is accepted for grow; only the default 0 and the step of 5
 * are set.
 */
private fun growSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_grow)
    moduleSetting.setType(ModuleSettingType.NUMBER)
    moduleSetting.setIconResId(R.drawable.ic_progress_grow)
    moduleSetting.setDefaultValue(0)
    moduleSetting.setStep(5)
}

private fun growModeSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_grow_mode)
    moduleSetting.setType(ModuleSettingType.OPTION)
    moduleSetting.setIconResId(R.drawable.ic_progress_grow_mode)
    moduleSetting.setDefaultValue(GrowMode.PROGRESSIVE)
}

private fun alignSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_font_align)
    moduleSetting.setType(ModuleSettingType.OPTION)
    moduleSetting.setIconResId(R.drawable.ic_align)
    moduleSetting.setDefaultValue(TextAlign.CENTER)
}

private fun familySetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_font_family)
    moduleSetting.setType(ModuleSettingType.URI_FONT)
    moduleSetting.setIconResId(R.drawable.ic_font)
    // The default is supplied by a resolver rather than a constant because the font path needs the
    // module's context.
    moduleSetting.setDefaultValueResolver(::defaultFontUri)
}

private fun defaultFontUri(module: RenderModule): String {
    return AppEnvironment.getDefaultFontPath(module.getKContext().getContext())
}

private fun tsizeSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_series_tsize)
    moduleSetting.setType(ModuleSettingType.NUMBER)
    moduleSetting.setDefaultValue(30)
    moduleSetting.setIconResId(R.drawable.ic_text_size)
    moduleSetting.setValidator(::isValidTsize)
    moduleSetting.setStep(20)
}

/**
 * The range is inclusive and the scope is ignored: 1 and 2000 pass, while 0 and 2001 fail.
 */
private fun isValidTsize(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 1..2000
}

private fun spacingSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_spacing)
    moduleSetting.setType(ModuleSettingType.NUMBER)
    moduleSetting.setDefaultValue(0)
    moduleSetting.setStep(10)
    moduleSetting.setIconResId(R.drawable.ic_text_spacing)
    // The field's visibility is tied to the current spacing mode rather than fixed.
    moduleSetting.setVisibilityCheck(::isSpacingEnabled)
}

/**
 * Reads the stored SeriesSpacingMode under "style_mode" and defers to its hasSpacing.
 */
private fun isSpacingEnabled(scope: ModuleSettingsScope): Boolean {
    return scope.getValue(SeriesSpacingMode::class.java, "style_mode")
        .hasSpacing();
}

private fun sizeSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_size)
    moduleSetting.setType(ModuleSettingType.NUMBER)
    // The default of 400 lies inside the 1..2000 range that isValidSize enforces.
    moduleSetting.setDefaultValue(400)
    moduleSetting.setValidator(::isValidSize)
    moduleSetting.setStep(20)
    moduleSetting.setIconResId(R.drawable.ic_size)
    moduleSetting.setVisibilityCheck(::isSizeEnabled)
}

private fun isValidSize(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 1..2000
}

/**
 * Mirrors isSpacingEnabled but asks hasSize, so size and spacing can be shown or hidden separately
 * for one mode.
 */
private fun isSizeEnabled(scope: ModuleSettingsScope): Boolean {
    return scope.getValue(SeriesSpacingMode::class.java, "style_mode")
        .hasSize();
}

private fun spacingModeSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_spacing_mode)
    moduleSetting.setType(ModuleSettingType.OPTION)
    moduleSetting.setDefaultValue(SeriesSpacingMode.FIXED_SPACING)
    moduleSetting.setIconResId(R.drawable.ic_spacing_mode)
}

private fun rotateSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_rotate)
    moduleSetting.setType(ModuleSettingType.NUMBER)
    moduleSetting.setIconResId(R.drawable.ic_rotate)
    moduleSetting.setDefaultValue(0)
    moduleSetting.setStep(15)
    moduleSetting.setValidator(::isValidRotation)
}

/**
 * Both ends are accepted. With step 15 from the default 0, twenty-four steps reach 360, and one
 * more step would fail this check.
 */
private fun isValidRotation(scope: ModuleSettingsScope, value: Int): Boolean {
    return value in 0..360
}

private fun styleSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.setTitleResId(R.string.editor_settings_style)
    moduleSetting.setType(ModuleSettingType.OPTION)
    moduleSetting.setIconResId(R.drawable.ic_series_style)
    moduleSetting.setDefaultValue(ProgressStyle.LINEAR)
    moduleSetting.setIconResId(R.drawable.ic_series)
}
