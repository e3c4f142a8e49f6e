@file:JvmName("PositionSection")

package editor.sections

import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.AnchorMode
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R as AppResources

/**
 * Creates the Position section with anchor, offset, and padding settings.
 */
val positionSection: ModuleSection = ModuleSection.Builder.create("position") {
    prefix = "position"
    titleResId = AppResources.string.editor_common_position
    description = "PositionPrefFragment"
    iconResId = AppResources.drawable.ic_position
    // The section is enabled only for modules whose hasPositionControls() returns true.
    enabledCheck { module -> module.hasPositionControls() }
    weightResolver { positionSectionWeight(it) }

    settings = buildPositionSettings()
}

/**
 * Returns LOW for every module, whatever its state.
 */
private fun positionSectionWeight(module: RenderModule): ModuleSectionWeight =
    ModuleSectionWeight.LOW

private fun buildPositionSettings(): List<ModuleSetting<*>> =
    listOf(
        createAnchorSetting(),
        createOffsetXSetting(),
        createOffsetYSetting(),
        createPaddingLeftSetting(),
        createPaddingRightSetting(),
        createPaddingTopSetting(),
        createPaddingBottomSetting()
    )

/**
 * Creates the Anchor setting with visibility and default resolution based on module state.
 */
private fun createAnchorSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_anchor") {
        type = ModuleSettingType.OPTION
        titleResId = AppResources.string.editor_settings_anchor
        iconResId = AppResources.drawable.ic_position
        // The default is resolved per module. Modules on the root take the environment type's
        // anchor, and all others get CENTER.
        defaultValueResolver { module -> getDefaultAnchor(module) }
        // Hidden for modules without gravity.
        visibilityCheck { it.module.hasGravity() }
    }

/**
 * Gets the default anchor value based on whether the module sits on the root layer.
 */
private fun getDefaultAnchor(module: RenderModule): AnchorMode =
    if (module.onRoot()) AppEnvironment.getEnvType().defaultAnchor
    else AnchorMode.CENTER

/**
 * Creates the Offset X setting with visibility based on module offset support.
 */
private fun createOffsetXSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_offset_x") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_offset_x
        iconResId = AppResources.drawable.ic_offset_x
        // Offset X is gated by visibility on the scope's module.
        visibilityCheck { it.module.hasOffset() }
        defaultValue = 0
        // Both offsets share a step of 20, and each padding uses 25.
        step = 20
    }

/**
 * Creates the Offset Y setting with enabled state based on module offset support.
 */
private fun createOffsetYSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_offset_y") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_offset_y
        iconResId = AppResources.drawable.ic_offset_y
        // Offset Y is gated by an enabled check on the module itself, not by visibility.
        enabledCheck { it.hasOffset() }
        defaultValue = 0
        step = 20
    }

/**
 * Creates the Padding Left setting with validation and visibility rules.
 */
private fun createPaddingLeftSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_padding_left") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_padding_left
        defaultValue = 0
        iconResId = AppResources.drawable.ic_padding_left
        // Negative padding is rejected, while 0 (the default) passes.
        validator { _, value -> value >= 0 }
        // On a root module, padding is hidden while its stored value is 0 and shown once it is
        // non-zero, so a value already set can still be seen and edited. For example, a root
        // module with left padding 0 hides this row, and one with 12 shows it.
        visibilityCheck { !it.module.onRoot() || it.getFloat("position_padding_left") != 0f }
        // Only RootLayerModule depends on the environment type's hasRootPadding(). All other
        // modules keep this enabled.
        enabledCheck { it !is RootLayerModule || AppEnvironment.getEnvType().hasRootPadding() }
        step = 25
    }

/**
 * Creates the Padding Right setting with validation and visibility rules.
 */
private fun createPaddingRightSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_padding_right") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_padding_right
        defaultValue = 0
        iconResId = AppResources.drawable.ic_padding_right
        validator { _, value -> value >= 0 }
        // Follows the same root rule as left padding, keyed on its own stored value.
        visibilityCheck { !it.module.onRoot() || it.getFloat("position_padding_right") != 0f }
        enabledCheck { it !is RootLayerModule || AppEnvironment.getEnvType().hasRootPadding() }
        step = 25
    }

/**
 * Creates the Padding Top setting with validation and visibility rules.
 */
private fun createPaddingTopSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_padding_top") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_padding_top
        defaultValue = 0
        iconResId = AppResources.drawable.ic_padding_top
        validator { _, value -> value >= 0 }
        // Follows the same root rule as left padding, keyed on its own stored value.
        visibilityCheck { !it.module.onRoot() || it.getFloat("position_padding_top") != 0f }
        enabledCheck { it !is RootLayerModule || AppEnvironment.getEnvType().hasRootPadding() }
        step = 25
    }

/**
 * Creates the Padding Bottom setting with validation and visibility rules.
 */
private fun createPaddingBottomSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("position_padding_bottom") {
        type = ModuleSettingType.NUMBER
        titleResId = AppResources.string.editor_settings_padding_bottom
        defaultValue = 0
        iconResId = AppResources.drawable.ic_padding_bottom
        validator { _, value -> value >= 0 }
        // Follows the same root rule as left padding, keyed on its own stored value.
        visibilityCheck { !it.module.onRoot() || it.getFloat("position_padding_bottom") != 0f }
        enabledCheck { it !is RootLayerModule || AppEnvironment.getEnvType().hasRootPadding() }
        step = 25
    }
