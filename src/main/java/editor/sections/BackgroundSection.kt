/*
 * Declares the editor's background settings section, which is enabled only for RootLayerModule
 * instances and always gets HIGH weight. Most settings depend on background_type: background_color
 * shows only for SOLID, and the bitmap, scroll, filter, blur and dim settings show only for IMAGE.
 * The two filter detail settings also depend on the chosen BitmapColorFilter. As a result, the
 * visible set changes whenever background_type or background_filter is edited.
 */
package editor.sections

import org.lansaza.lib.options.BackgroundScroll
import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

val backgroundSection = ModuleSection.Builder.create("background") {
    prefix = "background"
    titleResId = R.string.editor_settings_wallpaper_main
    description = "BackgroundPrefFragment"
    iconResId = R.drawable.ic_background
    // Only modules that are RootLayerModule instances pass this check.
    enabledCheck = { it is RootLayerModule }
    weightResolver = { ModuleSectionWeight.HIGH }
    settings = listOf(
        ModuleSetting.Builder.create("background_type") {
            titleResId = R.string.editor_settings_wallpaper_type
            type = ModuleSettingType.OPTION
            defaultValue = BackgroundType.SOLID
            iconResId = R.drawable.ic_type
        },
        ModuleSetting.Builder.create("background_color") {
            titleResId = R.string.editor_settings_wallpaper_color
            type = ModuleSettingType.COLOR
            // The default is computed per module from its presetStyle rather than fixed, so it
            // follows that module's preset.
            defaultValueResolver = { module ->
                module.presetStyle.getDefaultBgColor()
            }
            iconResId = R.drawable.ic_color
            // Hidden unless background_type reads SOLID; because SOLID is also the default type,
            // this is the only type-dependent setting visible at first.
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.SOLID
            }
        },
        ModuleSetting.Builder.create("background_bitmap") {
            titleResId = R.string.editor_settings_wallpaper_bitmap_pick
            type = ModuleSettingType.URI_BITMAP
            defaultValue = ""
            iconResId = R.drawable.ic_image
            // Shown only for IMAGE; the scroll, filter, filter-amount, filter-color, blur and dim
            // settings below repeat this same type check, so changing which type they belong to
            // means editing each one.
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
            }
        },
        ModuleSetting.Builder.create("background_scroll") {
            titleResId = R.string.editor_settings_wallpaper_scroll
            type = ModuleSettingType.OPTION
            defaultValue = BackgroundScroll.NORMAL
            iconResId = R.drawable.ic_image_scroll
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
            }
        },
        ModuleSetting.Builder.create("background_filter") {
            titleResId = R.string.editor_settings_bmp_filter
            type = ModuleSettingType.OPTION
            defaultValue = BitmapColorFilter.NONE
            iconResId = R.drawable.ic_filter
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
            }
        },
        ModuleSetting.Builder.create("background_filter_amount") {
            titleResId = R.string.editor_settings_bmp_filter_amount
            type = ModuleSettingType.PROGRESS
            defaultValue = 0
            // Accepts 0 through 100 inclusive; for example, 100 passes and 101 fails.
            validator = { _, value -> value in 0..100 }
            iconResId = R.drawable.ic_amount
            // Visible only when the type is IMAGE and the selected filter's hasAmount() is true;
            // because of the short-circuit &&, the filter is read only after the type check
            // passes.
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
                        && scope.getValue(BitmapColorFilter::class.java, "background_filter").hasAmount()
            }
        },
        ModuleSetting.Builder.create("background_filter_color") {
            titleResId = R.string.editor_settings_bmp_filter_color
            type = ModuleSettingType.COLOR
            defaultValue = "#FFFF0000"
            iconResId = R.drawable.ic_filter_color
            // Mirrors the amount setting but gates on hasColor() instead, so each filter's own
            // flags decide which of the two detail settings appear.
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
                        && scope.getValue(BitmapColorFilter::class.java, "background_filter").hasColor()
            }
        },
        ModuleSetting.Builder.create("background_blur") {
            titleResId = R.string.editor_settings_bmp_blur
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            // Accepts 0 through 200 inclusive; for example, 200 passes and 205 fails. The step of
            // 5 divides 200 evenly into 40 steps.
            validator = { _, value -> value in 0..200 }
            step = 5
            iconResId = R.drawable.ic_blur
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
            }
        },
        ModuleSetting.Builder.create("background_dim") {
            titleResId = R.string.editor_settings_bmp_dim
            type = ModuleSettingType.PROGRESS
            defaultValue = 0
            // Uses the same 0..100 range as the filter amount.
            validator = { _, value -> value in 0..100 }
            iconResId = R.drawable.ic_dim
            visibilityCheck = { scope ->
                scope.getValue(BackgroundType::class.java, "background_type") == BackgroundType.IMAGE
            }
        }
    )
}
