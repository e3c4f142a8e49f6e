/*
 * Fills a ModuleSection.Builder with the layer settings section: invoking the object sets the
 * "config" prefix, title, description and icon, then installs an ordered list of settings. The
 * section is enabled for any LayerModule, and individual settings add their own predicates on top.
 * Stacking and margin apply only to StackLayerModule, and the three rotation settings apply only
 * to layers with a rotation view. The trailing keys are created with empty builders.
 */
package org.lansaza.lib.render.spec.sections

import editor.sections.rotateModeSetting
import editor.sections.rotateOffsetSetting
import editor.sections.rotateRadiusSetting
import org.lansaza.lib.options.LayerStacking
import org.lansaza.lib.options.VisibleMode
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R.drawable
import resources.R.string

object LayerModuleSectionConfig : Function1<ModuleSection.Builder, Unit> {
    override fun invoke(moduleSection: ModuleSection.Builder) {
        configureLayerSection(moduleSection)
    }

    private fun configureLayerSection(moduleSection: ModuleSection.Builder) {
        moduleSection.apply {
            setPrefix("config")
            setTitleResId(string.editor_settings_layer_layer)
            setDescription("LayerPrefFragment")
            setIconResId(drawable.ic_layer)
            // Applies to every LayerModule.
            enabledCheck {i -> i is LayerModule}
            setSettings(
                listOf(
                    ModuleSetting.Builder.create("config_visible") {
                        setType(ModuleSettingType.OPTION)
                        setTitleResId(string.editor_settings_layer_visible)
                        setIconResId(drawable.ic_visible)
                        // A non-LayerModule yields null, which differs from HIDDEN, so it stays
                        // enabled. A hidden LayerModule is disabled only when it has a parent, so
                        // a hidden root stays enabled.
                        enabledCheck {(it as? LayerModule)?.visibleMode!= VisibleMode.HIDDEN || it.parent == null}
                        // This setting is shown for every child module. For a root module it is
                        // shown only when its preset style reports root visibility.
                        visibilityCheck { it.module.parent != null || it.module.presetStyle.hasRootVisibility() }
                    },
                    ModuleSetting.Builder.create("config_stacking") {
                        setType(ModuleSettingType.OPTION)
                        setTitleResId(string.editor_settings_layer_stacking)
                        // This default is the value used until a stacking option is stored.
                        setDefaultValue(LayerStacking.VERTICAL_LEFT)
                        setIconResId(drawable.ic_stacking)
                        enabledCheck {it is StackLayerModule}
                    },
                    ModuleSetting.Builder.create("config_margin") {
                        setType(ModuleSettingType.NUMBER)
                        setTitleResId(string.editor_settings_layer_margin)
                        setDefaultValue(0)
                        // The margin starts at 0 and moves in steps of 10, so one step up gives
                        // 10.
                        setStep(10)
                        setIconResId(drawable.ic_margin)
                        enabledCheck {it is StackLayerModule}
                    },
                    rotateModeSetting("config_rotate_mode", true) { it is LayerModule && it.hasRotationView() },
                    rotateOffsetSetting("config_rotate_mode", "config_rotate_offset") { it is LayerModule && it.hasRotationView() },
                    rotateRadiusSetting("config_rotate_mode", "config_rotate_radius") { it is LayerModule && it.hasRotationView() },
                    ModuleSetting.Builder.create("config_scale_value") {
                        setType(ModuleSettingType.NUMBER)
                        setTitleResId(string.editor_settings_scale_value)
                        setDefaultValue(100)
                        // Only 5 through 10000 inclusive pass the validator. For example, 4 is
                        // rejected, while the default of 100 and a value of 10000 are accepted.
                        validator { _, i -> i in 5..10000}
                        // The scale is marked as not accepting a formula, so it holds a plain
                        // number.
                        canBeFormula = false
                        setStep(5)
                        setIconResId(drawable.ic_scale)
                    },
                    ModuleSetting.Builder.create("config_location") {},
                    ModuleSetting.Builder.create("config_tz") {},
                    ModuleSetting.Builder.create("config_fx") {},
                    ModuleSetting.Builder.create("config_fx_fcolor") {},
                    ModuleSetting.Builder.create("config_fx_bcolor") {},
                    ModuleSetting.Builder.create("config_fx_radius") {},
                    ModuleSetting.Builder.create("config_fx_angle") {},
                    ModuleSetting.Builder.create("config_fx_dist") {},
                    ModuleSetting.Builder.create("config_alpha") {},
                    ModuleSetting.Builder.create("config_filter") {},
                    ModuleSetting.Builder.create("config_filter_amount") {},
                    ModuleSetting.Builder.create("config_filter_color") {},
                    ModuleSetting.Builder.create("config_tiling") {}
                )
            )
        }
    }
}
