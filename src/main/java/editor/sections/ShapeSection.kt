/*
 * Declares the shape editor section, which is enabled for ShapeModule instances and always
 * weighted HIGH. The shape_type option, defaulting to SQUARE, drives the visibility of several
 * later settings. Corners appear when the chosen Shape reports hasRoundedCorners(), and angle
 * appears when it reports hasAngle(). The path text and its scale mode appear only when the type
 * equals Shape.PATH. Width, height and the three rotation settings have no visibility checks here.
 */
package editor.sections

import app.res.R
import org.lansaza.lib.options.PathScaleMode
import org.lansaza.lib.options.Shape
import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object ShapeSection {
    @JvmStatic
    val section = ModuleSection.Builder.create("shape") {
        prefix = "shape"
        // The section title reuses the same string resource as the shape_type setting's title.
        titleResId = R.string.editor_settings_shape_type
        description = "ShapePrefFragment"
        iconResId = R.drawable.ic_shape
        enabledCheck = { it is ShapeModule }
        weightResolver = { ModuleSectionWeight.HIGH }
        settings = buildList {
            add(ModuleSetting.Builder.create("shape_type") {
                titleResId = R.string.editor_settings_shape_type
                iconResId = R.drawable.ic_shape
                type = ModuleSettingType.OPTION
                defaultValue = Shape.SQUARE
            })
            add(ModuleSetting.Builder.create("shape_width") {
                titleResId = R.string.editor_settings_shape_width
                iconResId = R.drawable.ic_width
                type = ModuleSettingType.NUMBER
                defaultValue = 20
                // Inclusive range, so 1 and 10000 pass while 0 is rejected; the default 20 matches
                // the step of 20, and height below uses the same bounds.
                validator = { _, value -> value in 1..10000 }
                step = 20
            })
            add(ModuleSetting.Builder.create("shape_height") {
                titleResId = R.string.editor_settings_shape_height
                iconResId = R.drawable.ic_height
                type = ModuleSettingType.NUMBER
                defaultValue = 20
                validator = { _, value -> value in 1..10000 }
                step = 20
            })
            add(ModuleSetting.Builder.create("shape_corners") {
                titleResId = R.string.editor_settings_shape_corners
                iconResId = R.drawable.ic_corners
                // PROGRESS type with a 0..360 range; the default 0 is at the bottom of that range.
                type = ModuleSettingType.PROGRESS
                defaultValue = 0
                validator = { _, value -> value in 0..360 }
                visibilityCheck = {
                    it.getValue(Shape::class.java, "shape_type").hasRoundedCorners()
                }
            })
            add(ModuleSetting.Builder.create("shape_angle") {
                titleResId = R.string.editor_settings_shape_angle
                type = ModuleSettingType.PROGRESS
                // The default 45 lies inside the 0..360 range checked by the validator.
                defaultValue = 45
                iconResId = R.drawable.ic_angle
                validator = { _, value -> value in 0..360 }
                visibilityCheck = {
                    it.getValue(Shape::class.java, "shape_type").hasAngle()
                }
            })
            add(ModuleSetting.Builder.create("shape_path") {
                titleResId = R.string.option_shape_path
                iconResId = R.drawable.ic_vector_bezier
                type = ModuleSettingType.TEXT_FORMULA
                // Formula text whose default uses C, L and Z commands with all coordinates between
                // 0 and 100.
                defaultValue = "C0,0 25,50 0,100 L 100,50 L 0,0 Z"
                visibilityCheck = {
                    it.getValue(Shape::class.java, "shape_type") == Shape.PATH
                }
            })
            add(ModuleSetting.Builder.create("shape_path_scale") {
                titleResId = R.string.editor_settings_scale_mode
                iconResId = R.drawable.ic_scale
                type = ModuleSettingType.OPTION
                // The scale mode defaults to AUTO and is only meaningful alongside the path text,
                // since both share the same visibility condition.
                defaultValue = PathScaleMode.AUTO
                visibilityCheck = {
                    it.getValue(Shape::class.java, "shape_type") == Shape.PATH
                }
            })
            // All three rotation helpers receive "shape_rotate_mode", so offset and radius are
            // tied to the same mode key.
            add(rotateModeSetting("shape_rotate_mode"))
            add(rotateOffsetSetting("shape_rotate_mode", "shape_rotate_offset"))
            add(rotateRadiusSetting("shape_rotate_mode", "shape_rotate_radius"))
        }
    }
}
