/*
 * Builds the color section shared by series and progress modules, with six settings under the
 * "color" prefix. The color_color option acts as the switch: its hasFGColor, hasGradientColor and
 * hasMultiColor predicates gate the foreground, gradient and multi-color settings. The background
 * color and paint mode settings have no visibility check.
 */
@file:JvmName("ProgressColorSection")

package editor.sections

import resources.R
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.ProgressColorMode
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val progressColorSection: ModuleSection = ModuleSection.Builder.moduleSection("progress_color") {
    setPrefix("color")
    setTitleResId(R.string.editor_settings_color)
    setDescription("ProgressColorPrefFragment")
    setIconResId(R.drawable.ic_progress_color)
    // Passes for either SeriesModule or ProgressModule, so a series module gets this section as
    // well as the series section.
    setEnabledCheck { it is SeriesModule || it is ProgressModule }
    // The weight is NORMAL for every module, unlike the HIGH weight of the notification and series
    // sections.
    setWeightResolver { module: RenderModule -> ModuleSectionWeight.NORMAL }
    setSettings(listOf(
        ModuleSetting.Builder.moduleSetting("color_color") {
            setTitleResId(R.string.editor_settings_progress_mode)
            setType(ModuleSettingType.OPTION)
            setIconResId(R.drawable.ic_color_mode)
            setDefaultValue(ProgressColorMode.FLAT)
        },
        ModuleSetting.Builder.moduleSetting("color_fgcolor") {
            setType(ModuleSettingType.COLOR)
            setTitleResId(R.string.editor_settings_paint_fgcolor)
            setIconResId(R.drawable.ic_fg_color)
            // The foreground and background defaults come from the module's preset style through
            // resolvers, so modules with different presets can start with different colors.
            setDefaultValueResolver { it.getPresetStyle().getDefaultModuleTextColor() }
            setVisibilityCheck {
                it.getValue(ProgressColorMode::class.java, "color_color").hasFGColor()
            }
        },
        ModuleSetting.Builder.moduleSetting("color_bgcolor") {
            setType(ModuleSettingType.COLOR)
            setTitleResId(R.string.editor_settings_paint_bgcolor)
            setIconResId(R.drawable.ic_bg_color)
            setDefaultValueResolver { it.getPresetStyle().getDefaultModuleBgColor() }
        },
        ModuleSetting.Builder.moduleSetting("color_tcolor") {
            setTitleResId(R.string.editor_settings_paint_gcolor)
            setType(ModuleSettingType.COLOR)
            setIconResId(R.drawable.ic_gradient_color)
            // Unlike the two colors above, the gradient color default is a fixed string rather
            // than one resolved from the preset style.
            setDefaultValue("#FF777777")
            setVisibilityCheck { it.getValue(ProgressColorMode::class.java, "color_color").hasGradientColor() }
        },
        ModuleSetting.Builder.moduleSetting("color_mcolor") {
            setTitleResId(R.string.editor_settings_paint_mcolor)
            setType(ModuleSettingType.COLOR_GRADIENT)
            // The default is a comma-separated list of four colors whose first and last entries
            // are equal.
            setDefaultValue("#0000FF,#FF0000,#00FF00,#0000FF")
            setIconResId(R.drawable.ic_colors)
            setEditorOptions {
                editorTextTipRes = R.string.editor_settings_paint_mcolor_tip
            }
            setVisibilityCheck { it.getValue(ProgressColorMode::class.java, "color_color").hasMultiColor() }
        },
        ModuleSetting.Builder.moduleSetting("color_mode") {
            setTitleResId(R.string.editor_settings_paint_mode)
            setType(ModuleSettingType.OPTION)
            setIconResId(R.drawable.ic_filter)
            setDefaultValue(PaintMode.NORMAL)
        }
    ))
}
