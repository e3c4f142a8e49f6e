/*
 * Builds one editor section that describes the configurable settings of layer modules, and exposes
 * it through a getter. The section is an ordered list of settings. Each setting has a key, a value
 * type, a default and optional checks. Enabled checks are given the module. Visibility checks,
 * option providers and title resolvers are given a scope that reads the module, its view or
 * another setting's current value. The three rotation rows come from helpers that share the
 * controlling key "config_rotate_mode" and one predicate. The effect rows read "config_fx" and the
 * filter rows read "config_filter", so each controlling key must keep the same spelling in every
 * place it appears.
 */
package editor.sections

import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.options.LayerStacking
import org.lansaza.lib.options.LayerTileMode
import org.lansaza.lib.options.Location
import org.lansaza.lib.options.VisibleMode
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.view.TileTarget
import resources.R

/**
 * Top-level private value, built once when the file is initialised. Every caller of
 * getLayerSection shares this single instance rather than getting a fresh one.
 */
private val layerSection = ModuleSection.Builder.moduleSection("layer") {
    setPrefix("config")
    setTitleResId(R.string.editor_settings_layer_layer)
    setDescription("LayerPrefFragment")
    setIconResId(R.drawable.ic_layer)
    // The whole section applies only to LayerModule instances. The enabled checks on individual
    // rows below narrow this further to stack, overlap or tile-target cases.
    setEnabledCheck { it is LayerModule }
    setWeightResolver { ModuleSectionWeight.HIGH }
    setSettings(
        listOf(
            ModuleSetting.Builder.moduleSetting("config_visible") {
                setType(ModuleSettingType.OPTION)
                setTitleResId(R.string.editor_settings_layer_visible)
                setIconResId(R.drawable.ic_visible)
                // The default depends on the module and the build. A root layer in a lock screen
                // build starts as IF_NOT_LOCKED. A nested layer, or a root layer in any other
                // build, starts as ALWAYS.
                setDefaultValueResolver { if (it is RootLayerModule && BuildEnv.isLockScreen()) VisibleMode.IF_NOT_LOCKED else VisibleMode.ALWAYS }
                // Any layer with a parent always shows this row. A root layer shows it only when
                // its preset style reports root visibility.
                setVisibilityCheck { it.module.parent != null || it.module.presetStyle.hasRootVisibility()}
            },
            ModuleSetting.Builder.moduleSetting("config_stacking") {
                setType(ModuleSettingType.OPTION)
                setTitleResId(R.string.editor_settings_layer_stacking)
                setDefaultValue(LayerStacking.VERTICAL_LEFT)
                setIconResId(R.drawable.ic_stacking)
                // Stacking direction only means something for a stack layer, so the row is enabled
                // just for StackLayerModule. Its default is VERTICAL_LEFT.
                setEnabledCheck { it is StackLayerModule }
            },
            ModuleSetting.Builder.moduleSetting("config_margin") {
                setType(ModuleSettingType.NUMBER)
                setTitleResId(R.string.editor_settings_layer_margin)
                setDefaultValue(0)
                setStep(10)
                setIconResId(R.drawable.ic_margin)
                // Shares the stack-only condition with stacking, because the margin is the gap
                // applied between stacked children.
                setEnabledCheck { it is StackLayerModule }
            },
            rotateModeSetting("config_rotate_mode", true) { it is LayerModule && it.hasRotationView() },
            rotateOffsetSetting("config_rotate_mode", "config_rotate_offset") { it is LayerModule && it.hasRotationView() },
            rotateRadiusSetting("config_rotate_mode", "config_rotate_radius") { it is LayerModule && it.hasRotationView() },
            ModuleSetting.Builder.moduleSetting("config_scale_value") {
                setType(ModuleSettingType.NUMBER)
                setTitleResId(R.string.editor_settings_scale_value)
                setDefaultValue(100)
                // Accepts 5 through 10000 inclusive, around a default of 100. For example, 5 and
                // 10000 pass, while 4 and 10001 are rejected.
                setValidator { scope, value -> value in 5..10000 }
                // Turned off here and on location. The other rows leave the builder's own setting
                // for formulas unchanged.
                canBeFormula = false
                // The step of 5 matches the validator's lower bound of 5, so stepping down from
                // the default of 100 ends exactly on the smallest accepted value.
                setStep(5)
                setIconResId(R.drawable.ic_scale)
            },
            ModuleSetting.Builder.moduleSetting("config_location") {
                setType(ModuleSettingType.OPTION)
                setTitleResId(R.string.editor_settings_layer_location)
                setDefaultValue(Location.DEFAULT)
                canBeFormula = false
                setIconResId(R.drawable.ic_location)
            },
            ModuleSetting.Builder.moduleSetting("config_tz") {
                setType(ModuleSettingType.TIME_ZONE)
                setTitleResId(R.string.editor_settings_layer_timezone)
                setDefaultValue("")
                setIconResId(R.drawable.ic_timezone)
            },
            ModuleSetting.Builder.moduleSetting("config_fx") {
                setType(ModuleSettingType.OPTION)
                setDefaultValue(LayerFx.NONE)
                setTitleResId(R.string.editor_settings_layer_fx)
                // Effect rows are enabled only when the module's view is a TileTarget. Every
                // config_fx_ row repeats this same check.
                setEnabledCheck { it.view is TileTarget }
                setIconResId(R.drawable.ic_fx)
                setOptionsProvider {
                    // A root layer in an environment without a unique bitmap is offered only
                    // DROP_SHADOW. Any other case gets an empty option list.
                    if (it.module.onRoot() && !AppEnvironment.getEnvType().hasUniqueBitmap())
                        listOf(LayerFx.DROP_SHADOW)
                    else
                        emptyList<LayerFx>()
                }
            },
            ModuleSetting.Builder.moduleSetting("config_fx_fcolor") {
                setType(ModuleSettingType.COLOR)
                setTitleResId(R.string.editor_settings_layer_fx_fcolor)
                setDefaultValue("#FF000000")
                setEnabledCheck { it.view is TileTarget }
                setIconResId(R.drawable.ic_fg_color)
                // Shown only when the currently selected effect reports a foreground colour. The
                // value is read live through the scope, so changing config_fx changes which rows
                // appear.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").hasFgColor()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_bcolor") {
                setType(ModuleSettingType.COLOR)
                setTitleResId(R.string.editor_settings_layer_fx_bcolor)
                setDefaultValue("#00000000")
                setIconResId(R.drawable.ic_bg_color)
                setEnabledCheck { it.view is TileTarget }
                // Same pattern as the foreground colour, but keyed to whether the chosen effect
                // has a background colour.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").hasBgColor()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_radius") {
                setType(ModuleSettingType.NUMBER)
                setTitleResId(R.string.editor_settings_fx_shadow_blur)
                setDefaultValue(0)
                // Blur accepts 0 through 100 inclusive. Starting from the default of 0, steps of
                // 10 reach 100 in ten presses.
                setValidator { scope, value -> value in 0..100 }
                setStep(10)
                setEnabledCheck { it.view is TileTarget }
                setIconResId(R.drawable.ic_rotate_radius)
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").hasRadius()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_angle") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(0)

                setTitleResId(R.string.editor_settings_fx_shadow_direction)
                // Accepts a direction from 0 through 360 inclusive. Both ends pass, so 0 and 360
                // are both stored values.
                setValidator { scope, value -> value in 0..360 }
                setEnabledCheck { it.view is TileTarget }
                setIconResId(R.drawable.ic_rotate_offset)
                // Uses hasDistance rather than a check of its own, so the direction row and the
                // distance row always appear and disappear together.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").hasDistance()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_dist") {
                setType(ModuleSettingType.NUMBER)
                setTitleResId(R.string.editor_settings_fx_shadow_distance)
                setDefaultValue(0)
                setValidator { scope, value -> value in 0..100 }
                setStep(10)
                setIconResId(R.drawable.ic_distance)
                setEnabledCheck { it.view is TileTarget }
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").hasDistance()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_shader_intensity") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(100)
                setTitleResId(R.string.editor_settings_fx_shader_intensity)
                setIconResId(R.drawable.ic_amount)
                setValidator { scope, value -> value in 0..100 }
                setEnabledCheck { it.view is TileTarget }
                // Intensity depends on isShader. The two parameter rows below depend instead on
                // the shader definition's hasParam and hasParam2 flags.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").isShader()}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_shader_param") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(50)
                setTitleResId(R.string.editor_settings_fx_shader_param)
                // Shader specific label, or the generic one when the shader has none
                setTitleResolver { scope -> scope.getValue(LayerFx::class.java, "config_fx")
                    .shaderDef.param1LabelRes.let { if (it != 0) it else R.string.editor_settings_fx_shader_param } }
                setIconResId(R.drawable.ic_amount)
                setValidator { scope, value -> value in 0..100 }
                setEnabledCheck { it.view is TileTarget }
                // A shader whose definition has no first parameter hides this row, even while the
                // intensity row stays visible.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").shaderDef.hasParam}
            },
            ModuleSetting.Builder.moduleSetting("config_fx_shader_param2") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(100)
                setTitleResId(R.string.editor_settings_fx_shader_param2)
                // Follows the same rule as the first parameter, using param2LabelRes. For example,
                // a shader whose param2LabelRes is 0 shows the generic second-parameter title.
                setTitleResolver { scope -> scope.getValue(LayerFx::class.java, "config_fx")
                    .shaderDef.param2LabelRes.let { if (it != 0) it else R.string.editor_settings_fx_shader_param2 } }
                setIconResId(R.drawable.ic_amount)
                setValidator { scope, value -> value in 0..100 }
                setEnabledCheck { it.view is TileTarget }
                // Visible only when the selected shader's definition declares a second parameter.
                setVisibilityCheck { it.getValue(LayerFx::class.java, "config_fx").shaderDef.hasParam2}
            },
            ModuleSetting.Builder.moduleSetting("config_alpha") {
                setType(ModuleSettingType.PROGRESS)
                setTitleResId(R.string.editor_settings_bmp_alpha)
                setDefaultValue(100)
                setIconResId(R.drawable.ic_opacity)
                // Opacity and both filter rows are enabled only for OverlapLayerModule.
                setEnabledCheck { it is OverlapLayerModule}
                setValidator { scope, value -> value in 0..100 }
            },
            ModuleSetting.Builder.moduleSetting("config_filter") {
                setType(ModuleSettingType.OPTION)
                setTitleResId(R.string.editor_settings_bmp_filter)
                setIconResId(R.drawable.ic_filter)
                setDefaultValue(BitmapColorFilter.NONE)
                setEnabledCheck { it is OverlapLayerModule}
            },
            ModuleSetting.Builder.moduleSetting("config_filter_amount") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(0)
                setTitleResId(R.string.editor_settings_bmp_filter_amount)
                setIconResId(R.drawable.ic_amount)
                setValidator { scope, value -> value in 0..100 }
                setEnabledCheck { it is OverlapLayerModule }
                // The amount row appears only for filters that report having an amount. With the
                // default NONE filter, the result depends on what NONE.hasAmount returns.
                setVisibilityCheck { it.getValue(BitmapColorFilter::class.java, "config_filter").hasAmount()}
            },
            ModuleSetting.Builder.moduleSetting("config_filter_color") {
                setType(ModuleSettingType.COLOR)
                setIconResId(R.drawable.ic_filter_color)
                setTitleResId(R.string.editor_settings_bmp_filter_color)
                setDefaultValue("#FFFF0000")
                setEnabledCheck { it is OverlapLayerModule }
                // The colour row is keyed to hasColor on the selected filter, separately from the
                // amount row. A filter may therefore show either row, both or neither.
                setVisibilityCheck { it.getValue(BitmapColorFilter::class.java, "config_filter").hasColor()}
            },
            ModuleSetting.Builder.moduleSetting("config_tiling") {
                setType(ModuleSettingType.OPTION)
                setIconResId(R.drawable.ic_tiling)
                setDefaultValue(LayerTileMode.NORMAL)
                setTitleResId(R.string.editor_settings_layer_tiling)
                // There is no enabled check here, so any LayerModule gets tiling as a value. The
                // row is visible only on the root layer, and only in environments that support
                // tiling.
                setVisibilityCheck { it.module.onRoot() && AppEnvironment.getEnvType().hasTiling()}
            }

        )
    )
}

/**
 * Returns the shared section built above. It does not copy or rebuild it.
 */
fun getLayerSection() = layerSection
