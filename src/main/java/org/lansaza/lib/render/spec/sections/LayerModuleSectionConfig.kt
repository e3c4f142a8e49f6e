package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.LayerStacking
import org.lansaza.lib.options.VisibleMode
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSettingSpec
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.drawable
import resources.AppResources.string

/**
 * Implemented as Function1 so the object can be passed wherever a section-builder configuration
 * lambda is expected.
 */
object LayerModuleSectionConfig : Function1<ModuleSection.ModuleSectionBuilder, Unit> {
    override fun invoke(moduleSection: ModuleSection.ModuleSectionBuilder) {
        configureLayerSection(moduleSection)
    }

    private fun configureLayerSection(moduleSection: ModuleSection.ModuleSectionBuilder) {
        moduleSection.apply {
            id("config")
            title(string.editor_settings_layer_layer)
            fragment("LayerPrefFragment")
            icon(drawable.ic_layer)
            // Applicability and the default both hinge on LayerModule, so every layer it applies
            // to gets this section by default.
            applicableTo{i -> i is LayerModule}
            defaultValue{ it is LayerModule }
            settings(
                listOf(
                    ModuleSettingSpec.Builder.setting<VisibleMode>("config_visible") {
                        type(ModuleSettingType.OPTION)
                        title(string.editor_settings_layer_visible)
                        icon(drawable.ic_visible)
                        // The setting is disabled only for a child layer whose visible mode is
                        // HIDDEN. The root layer (no parent) stays editable whatever its mode.
                        enabledWhen {it.properties().visibleMode!= VisibleMode.HIDDEN || it.properties().parent == null}
                        // Every child layer shows this setting. The root layer shows it only when
                        // its preset style has root visibility.
                        visibleWhen{ it.properties().parent != null || it.properties().presetStyle.hasRootVisibility() }
                    },
                    ModuleSettingSpec.Builder.setting<LayerStacking>("config_stacking") {
                        type(ModuleSettingType.OPTION)
                        title(string.editor_settings_layer_stacking)
                        defaultValue(LayerStacking.VERTICAL_LEFT)
                        icon(drawable.ic_stacking)
                        // Only stack layers list stacking, so other layer modules never show it.
                        moduleFilter {it is StackLayerModule}
                    },
                    ModuleSettingSpec.Builder.setting<Int>("config_margin") {
                        type(ModuleSettingType.NUMBER)
                        title(string.editor_settings_layer_margin)
                        defaultValue(0)
                        step(10)
                        icon(drawable.ic_margin)
                        moduleFilter {it is StackLayerModule}
                    },
                    rotateModeSetting("config_rotate_mode", true) { it is LayerModule && it.isRotationEnabled },
                    rotateOffsetSetting("config_rotate_mode", "config_rotate_offset") { it is LayerModule && it.isRotationEnabled },
                    rotateRadiusSetting("config_rotate_mode", "config_rotate_radius") { it is LayerModule && it.isRotationEnabled },
                    ModuleSettingSpec.Builder.setting<Int>("config_scale_value") {
                        type(ModuleSettingType.NUMBER)
                        title(string.editor_settings_scale_value)
                        defaultValue(100)
                        // Accepts 5 to 10000 inclusive, and anything outside that range fails
                        // validation. With the default of 100 and a step of 5, stepping stays on
                        // multiples of 5 inside the range.
                        validator { _, i -> i in 5..10000}
                        required(false)
                        step(5)
                        icon(drawable.ic_scale)
                    },
                    ModuleSettingSpec.Builder.setting<Any>("config_location") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_tz") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx_fcolor") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx_bcolor") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx_radius") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx_angle") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_fx_dist") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_alpha") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_filter") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_filter_amount") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_filter_color") {},
                    ModuleSettingSpec.Builder.setting<Any>("config_tiling") {}
                )
            )
        }
    }
}
