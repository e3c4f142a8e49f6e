/*
 * Declares the paint settings section, enabled only for PaintModule instances. paint_stroke
 * appears only while paint_style is STROKE. paint_mode is hidden only when the environment lacks a
 * unique bitmap and the module is on a root layer. paint_bgcolor is INTERNAL_HIDDEN and, like
 * paint_color, takes its default from the module's preset style.
 */
package editor.sections

import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.PaintStyle
import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

val paintSection = ModuleSection.Builder.create("paint") {
    prefix = "paint"
    titleResId = R.string.editor_settings_text_paint
    description = "PaintPrefFragment"
    iconResId = R.drawable.ic_paint
    enabledCheck = { it is PaintModule }
    settings = listOf(
        ModuleSetting.Builder.create("paint_style") {
            titleResId = R.string.editor_settings_paint_style
            type = ModuleSettingType.OPTION
            iconResId = R.drawable.ic_paint_style
            defaultValue = PaintStyle.FILL
        },
        ModuleSetting.Builder.create("paint_color") {
            titleResId = R.string.editor_settings_paint_color
            type = ModuleSettingType.COLOR
            iconResId = R.drawable.ic_color
            defaultValueResolver = { module ->
                module.presetStyle.getDefaultModuleTextColor()
            }
        },
        ModuleSetting.Builder.create("paint_stroke") {
            titleResId = R.string.editor_settings_paint_stroke
            type = ModuleSettingType.NUMBER
            defaultValue = 1
            // Stroke width must be 1 through 360 inclusive, so 0 is rejected; the default of 1
            // sits exactly at the lower bound.
            validator = { _, value -> value in 1..360 }
            step = 5
            iconResId = R.drawable.ic_stroke_width
            // With the default FILL style this stays hidden until STROKE is chosen.
            visibilityCheck = { scope ->
                scope.getValue(PaintStyle::class.java, "paint_style") == PaintStyle.STROKE
            }
        },
        ModuleSetting.Builder.create("paint_mode") {
            titleResId = R.string.editor_settings_paint_mode
            type = ModuleSettingType.OPTION
            iconResId = R.drawable.ic_filter
            defaultValue = PaintMode.NORMAL
            visibilityCheck = { scope ->
                // All paint modes are available when rendering to a unique bitmap
                AppEnvironment.getEnvType().hasUniqueBitmap()
                // paintMode not available for "Root" Layers
                        || !scope.module.onRoot()
            }
        },

        ModuleSetting.Builder.create("paint_bgcolor") {
            type = ModuleSettingType.INTERNAL_HIDDEN
            // The default is resolved per module from presetStyle, so this hidden background color
            // follows the module's preset instead of a fixed value.
            defaultValueResolver = { module ->
                module.presetStyle.getDefaultModuleBgColor()
            }
        }
    )
}
