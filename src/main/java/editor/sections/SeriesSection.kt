/*
 * Builds the section for SeriesModule instances: the series mode and its custom options, a text
 * filter set and three rotation settings. The series_series option decides the rest, since
 * formula, current and count pass their visibility checks only when it equals SeriesMode.CUSTOM.
 * The filter and rotation settings carry no check. Every key starts with the "series" prefix and
 * an underscore.
 */
@file:JvmName("SeriesSection")

package editor.sections

import resources.R
import com.google.gson.JsonObject
import java.util.EnumSet
import org.lansaza.lib.options.SeriesMode
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val seriesSection: ModuleSection = ModuleSection.Builder.moduleSection("series") {
    setPrefix("series")
    setTitleResId(R.string.editor_settings_series)
    setDescription("SeriesPrefFragment")
    setIconResId(R.drawable.ic_series)
    setEnabledCheck { it is SeriesModule }
    setWeightResolver { module: RenderModule -> ModuleSectionWeight.HIGH }
    // The list ends with three rotation helpers that all take "series_rotate_mode" first, so
    // renaming that key means changing each call.
    setSettings(listOf<ModuleSetting<*>>(
        ModuleSetting.Builder.moduleSetting("series_series") {
            setTitleResId(R.string.editor_settings_series_mode)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(SeriesMode.BATTERY_10)
            setIconResId(R.drawable.ic_series)
        },
        ModuleSetting.Builder.moduleSetting("series_formula") {
            setTitleResId(R.string.editor_settings_series_formula)
            setType(ModuleSettingType.TEXT_FORMULA)
            setDefaultValue("\$index * 10\$")
            setIconResId(R.drawable.ic_formula)
            setEditorOptions {
                // With index set to 1 for the editor, the default $index * 10$ works out to 1 * 10
                // = 10.
                parserConstants = mapOf("index" to 1)
                editorRawMode = true
                editorTextTipRes = R.string.editor_settings_series_formula_tip
            }
            setVisibilityCheck { it.getValue(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM }
        },
        ModuleSetting.Builder.moduleSetting("series_current") {
            setTitleResId(R.string.editor_settings_series_current)
            setType(ModuleSettingType.TEXT_FORMULA)
            setDefaultValue("\$bi(level) / 10\$")
            setIconResId(R.drawable.ic_current)
            setEditorOptions {
                editorTextTipRes = R.string.editor_settings_series_current_tip
            }
            // All three custom-only settings repeat the same CUSTOM comparison, so a new
            // custom-only setting needs the same check.
            setVisibilityCheck { it.getValue(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM }
        },
        ModuleSetting.Builder.moduleSetting("series_count") {
            setTitleResId(R.string.editor_settings_series_count)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(10)
            setIconResId(R.drawable.ic_count)
            // The validator accepts 5 through 100 inclusive. Stepping by 10 from the default 10
            // gives 20, 30 and so on up to 100, and 110 fails the check.
            setValidator { _, value -> value in 5..100 }
            setStep(10)
            setVisibilityCheck { it.getValue(SeriesMode::class.java, "series_series") == SeriesMode.CUSTOM }
        },
        ModuleSetting.Builder.moduleSetting("series_filter") {
            setTitleResId(R.string.editor_settings_font_filter)
            setType(ModuleSettingType.OPTION_SET)
            // Starts as an empty JsonObject, with every TextFilter value offered as an option.
            setDefaultValue(JsonObject())
            setIconResId(R.drawable.ic_filter)
            setOptions(EnumSet.allOf(TextFilter::class.java))
        },
        rotateModeSetting("series_rotate_mode"),
        rotateOffsetSetting("series_rotate_mode", "series_rotate_offset"),
        rotateRadiusSetting("series_rotate_mode", "series_rotate_radius")
    ))
}
