/*
 * Defines the progress Style section, which is enabled only for ProgressModule instances and holds
 * eight settings: style, size, shape, width, height, grow, align and rotate. Style and size are
 * always visible. Visibility of the others is decided by reading current values through
 * ModuleSettingsScope: progress_mode, plus style_style, style_shape and style_grow from this same
 * section. Changing one of those values can therefore show or hide the settings that depend on it.
 */
@file:JvmName("ProgressStyleSection")

package editor.sections

import org.lansaza.lib.options.ProgressAlign
import org.lansaza.lib.options.ProgressMode
import org.lansaza.lib.options.ProgressShape
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope
import resources.R as AppResources

/**
 * Creates the Progress Style section with visual styling settings.
 */
val progressStyleSection: ModuleSection = ModuleSection.Builder.create("progress_style") {
    prefix = "style"
    titleResId = AppResources.string.editor_settings_style
    description = "ProgressStylePrefFragment"
    iconResId = AppResources.drawable.ic_progress_style

    enabledCheck { module -> isProgressStyleEnabled(module) }
    weightResolver { progressStyleSectionWeight(it) }

    settings = buildProgressStyleSettings()
}

/**
 * A type check only: any subclass of ProgressModule enables the section, and every other
 * RenderModule disables it.
 */
private fun isProgressStyleEnabled(module: RenderModule): Boolean =
    module is ProgressModule

private fun progressStyleSectionWeight(module: RenderModule): ModuleSectionWeight =
    ModuleSectionWeight.LOW

/**
 * The keys style_style, style_shape and style_grow are read by later visibility checks, so
 * renaming any of them means updating isHeightVisible, isGrowVisible, isAlignVisible and
 * isRotateVisible too.
 */
private fun buildProgressStyleSettings(): List<ModuleSetting<*>> =
    listOf(
        createStyleSetting(),
        createSizeSetting(),
        createShapeSetting(),
        createWidthSetting(),
        createHeightSetting(),
        createGrowSetting(),
        createAlignSetting(),
        createRotateSetting()
    )

/**
 * Creates the Style setting - Progress style.
 */
private fun createStyleSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_style") {
        titleResId = AppResources.string.editor_settings_style
        type = ModuleSettingType.OPTION
        iconResId = AppResources.drawable.ic_progress_style
        defaultValue = ProgressStyle.LINEAR
    }

/**
 * Creates the Size setting - Size of the progress indicator.
 */
private fun createSizeSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_size") {
        titleResId = AppResources.string.editor_settings_size
        type = ModuleSettingType.NUMBER
        defaultValue = 300
        iconResId = AppResources.drawable.ic_size
        // Accepts 1 through 2000 inclusive, so zero or negative sizes are rejected; the default of
        // 300 sits inside that range.
        validator { _, value -> value in 1..2000 }
        step = 20
    }

/**
 * Creates the Shape setting - Shape of the progress indicator.
 */
private fun createShapeSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_shape") {
        titleResId = AppResources.string.editor_settings_progress_shape
        type = ModuleSettingType.OPTION
        defaultValue = ProgressShape.CIRCLE
        iconResId = AppResources.drawable.ic_shape
        visibilityCheck { isShapeVisible(it) }
    }

/**
 * Shape is offered only when the current progress_mode reports hasShapes(); the same mode check
 * also makes rotation visible in isRotateVisible.
 */
private fun isShapeVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    return progressMode.hasShapes()
}

/**
 * Creates the Width setting - Width of the progress indicator.
 */
private fun createWidthSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_width") {
        titleResId = AppResources.string.editor_settings_progress_width
        type = ModuleSettingType.NUMBER
        defaultValue = 50
        // Width and height share the inclusive range 1 to 10000 and a step of 5, unlike size,
        // which steps by 20.
        validator { _, value -> value in 1..10000 }
        iconResId = AppResources.drawable.ic_width
        step = 5
        visibilityCheck { isWidthVisible(it) }
    }

private fun isWidthVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    return progressMode.hasCount()
}

/**
 * Creates the Height setting - Height of the progress indicator.
 */
private fun createHeightSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_height") {
        titleResId = AppResources.string.editor_settings_progress_height
        defaultValue = 20
        type = ModuleSettingType.NUMBER
        validator { _, value -> value in 1..10000 }
        iconResId = AppResources.drawable.ic_height
        step = 5
        visibilityCheck { isHeightVisible(it) }
    }

/**
 * Height shows if either the mode or the chosen shape has a height, so a mode without height still
 * shows it when the stored shape's hasHeight() is true. The shape is read even while the shape
 * setting itself is hidden because the mode lacks shapes.
 */
private fun isHeightVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    return progressMode.hasHeight() ||
            scope.getValue(ProgressShape::class.java, "style_shape").hasHeight()
}

/**
 * Creates the Grow setting - Grow factor of each progress element.
 */
private fun createGrowSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_grow") {
        titleResId = AppResources.string.editor_settings_grow
        type = ModuleSettingType.NUMBER
        // A default of 0 means no growth, and isAlignVisible keeps the align setting hidden while
        // this value is 0.
        defaultValue = 0
        step = 10
        iconResId = AppResources.drawable.ic_progress_grow
        visibilityCheck { isGrowVisible(it) }
    }

/**
 * Growth depends on both the mode and the style, so switching style_style can hide or show grow
 * without any change to the mode.
 */
private fun isGrowVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    val progressStyle = scope.getValue(ProgressStyle::class.java, "style_style")
    return progressMode.hasGrowth(progressStyle)
}

/**
 * Creates the Align setting - Align the growing progress elements.
 */
private fun createAlignSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_align") {
        titleResId = AppResources.string.editor_settings_progress_align
        type = ModuleSettingType.OPTION
        defaultValue = ProgressAlign.CENTER
        iconResId = AppResources.drawable.ic_align
        visibilityCheck { isAlignVisible(it) }
    }

/**
 * Align requires that growth is both possible and in use. With hasGrowth true and style_grow at 0,
 * align stays hidden; with style_grow at 10, it appears. The value is compared as a float, so 0
 * and 0.0 both count as zero.
 */
private fun isAlignVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    val progressStyle = scope.getValue(ProgressStyle::class.java, "style_style")
    return progressMode.hasGrowth(progressStyle) &&
            scope.getFloat("style_grow") != 0f
}

/**
 * Creates the Rotate setting - Rotate the progress indicator.
 */
private fun createRotateSetting(): ModuleSetting<*> =
    ModuleSetting.Builder.create("style_rotate") {
        titleResId = AppResources.string.editor_settings_rotate
        type = ModuleSettingType.NUMBER
        defaultValue = 0
        iconResId = AppResources.drawable.ic_rotate
        // Rotation is limited to 0 through 360 degrees inclusive; a step of 15 gives 24 increments
        // across a full turn.
        validator { _, value -> value in 0..360 }
        step = 15
        visibilityCheck { isRotateVisible(it) }
    }

/**
 * Unlike height, this pairs the mode's hasShapes() with the shape's hasRotation(). When the mode
 * has shapes, rotation is shown whatever shape is stored.
 */
private fun isRotateVisible(scope: ModuleSettingsScope): Boolean {
    val progressMode = scope.getValue(ProgressMode::class.java, "progress_mode")
    return progressMode.hasShapes() ||
            scope.getValue(ProgressShape::class.java, "style_shape").hasRotation()
}
