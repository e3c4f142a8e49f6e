/*
 * Defines the editor section that configures image-like modules. The section is enabled for bitmap
 * and movie modules and always resolves to high weight. Its settings form one ordered list grouped
 * into source, size, transform, style, filter and other blocks. Paired enabledChecks give movie
 * modules the movie mode and movie picker, while other modules get the bitmap mode and the image
 * and vector pickers. Visibility checks read other settings' current values through the reader, so
 * bitmap_mode, bitmap_scale_mode and bitmap_filter each decide which dependent fields are shown.
 */
@file:JvmName("BitmapSection")

package editor.sections

import editor.R
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.options.MovieMode
import org.lansaza.lib.render.BitmapModule
import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val bitmapSection = ModuleSection.Builder.moduleSection("bitmap") {
    // The prefix matches the start of every setting key below, including the keys handed to the
    // rotate helpers.
    prefix = "bitmap"
    titleResId = R.string.editor_settings_bmp_bitmap
    description = "BitmapPrefFragment"
    iconResId = R.drawable.ic_bitmap
    // The section accepts either module kind, and the settings below narrow this with their own
    // checks, so each module sees only its half of the source settings.
    enabledCheck { it is BitmapModule || it is MovieModule }
    weightResolver { ModuleSectionWeight.HIGH }
    settings = listOf(
            // --- GENERAL
            ModuleSetting.Builder.moduleSetting("bitmap_movie_mode") {
                type = ModuleSettingType.OPTION
                // This shares its title with bitmap_mode; their opposite enabledChecks mean a
                // module is offered only one of the two.
                titleResId = R.string.editor_settings_bmp_mode
                defaultValue = MovieMode.LOOP
                iconResId = R.drawable.ic_bitmap
                enabledCheck { it is MovieModule }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_movie_uri") {
                type = ModuleSettingType.URI_MOVIE
                // This shares the pick title with bitmap_bitmap, and the movie/non-movie checks
                // keep the two apart.
                titleResId = R.string.editor_settings_bmp_pick
                defaultValue = ""
                iconResId = R.drawable.ic_image
                enabledCheck { it is MovieModule }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_mode") {
                type = ModuleSettingType.OPTION
                titleResId = R.string.editor_settings_bmp_mode
                defaultValue = BitmapMode.BITMAP
                iconResId = R.drawable.ic_bitmap
                // The negated check makes this setting and the two pickers below apply to
                // BitmapModule and to any other module that is not a movie.
                enabledCheck { it !is MovieModule }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_bitmap") {
                type = ModuleSettingType.URI_BITMAP
                titleResId = R.string.editor_settings_bmp_pick
                defaultValue = ""
                iconResId = R.drawable.ic_image
                enabledCheck { it !is MovieModule }
                // This is shown only while bitmap_mode equals BITMAP, and bitmap_svg requires
                // VECTOR, so at most one of the two pickers is visible at a time.
                visibilityCheck { reader -> reader.getValue(BitmapMode::class.java, "bitmap_mode") == BitmapMode.BITMAP }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_svg") {
                type = ModuleSettingType.URI_VECTOR
                titleResId = R.string.editor_settings_bmp_svg
                defaultValue = ""
                iconResId = R.drawable.ic_vector
                enabledCheck { it !is MovieModule }
                visibilityCheck { reader -> reader.getValue(BitmapMode::class.java, "bitmap_mode") == BitmapMode.VECTOR }
            },
            // --- SIZE
            ModuleSetting.Builder.moduleSetting("bitmap_scale_mode") {
                type = ModuleSettingType.OPTION
                // The value chosen here drives whether the width and height fields below are
                // shown.
                defaultValue = BitmapScaleMode.FIT_WIDTH
                titleResId = R.string.editor_settings_bmp_sizing
                iconResId = R.drawable.ic_scale
            },
            ModuleSetting.Builder.moduleSetting("bitmap_width") {
                type = ModuleSettingType.NUMBER
                defaultValue = 100
                titleResId = R.string.editor_settings_bmp_width
                // Accepts 1 through 9998, so both 0 and 9999 fail; height uses the same range.
                validator { _, i -> i in 1..9998 }
                step = 5
                iconResId = R.drawable.ic_width
                // Visibility is worked out from the current scale mode, so changing
                // bitmap_scale_mode can show or hide this field.
                visibilityCheck { reader ->
                    reader
                            .getValue(BitmapScaleMode::class.java, "bitmap_scale_mode")
                            .hasWidth()
                }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_height") {
                type = ModuleSettingType.NUMBER
                defaultValue = 100
                titleResId = R.string.editor_settings_bmp_height
                validator { _, i -> i in 1..9998 }
                step = 5
                iconResId = R.drawable.ic_height
                visibilityCheck { reader ->
                    reader.getValue(BitmapScaleMode::class.java, "bitmap_scale_mode")
                            .hasHeight()
                }
            },
            // --- TRANSFORM
            rotateModeSetting("bitmap_rmode", true),
            rotateOffsetSetting("bitmap_rmode", "bitmap_rotate"),
            rotateRadiusSetting("bitmap_rmode", "bitmap_rradius"),
            // --- STYLE
            ModuleSetting.Builder.moduleSetting("bitmap_alpha") {
                type = ModuleSettingType.PROGRESS
                titleResId = R.string.editor_settings_bmp_alpha
                defaultValue = 100
                iconResId = R.drawable.ic_opacity
                // Unlike width and height, this range starts at 0, so 0 through 100 are all
                // accepted.
                validator { _, i -> i in 0..100 }
            },
            // --- FILTER
            ModuleSetting.Builder.moduleSetting("bitmap_filter") {
                type = ModuleSettingType.OPTION
                titleResId = R.string.editor_settings_bmp_filter
                // The chosen filter decides through hasAmount and hasColor whether the amount and
                // colour settings are shown.
                defaultValue = BitmapColorFilter.NONE
                iconResId = R.drawable.ic_filter
            },
            ModuleSetting.Builder.moduleSetting("bitmap_filter_amount") {
                type = ModuleSettingType.PROGRESS
                defaultValue = 0
                titleResId = R.string.editor_settings_bmp_filter_amount
                validator { _, i -> i in 0..100 }
                iconResId = R.drawable.ic_amount
                // This is shown only when the selected filter reports hasAmount, so with the NONE
                // default it follows NONE's own answer.
                visibilityCheck { reader ->
                    reader.getValue(BitmapColorFilter::class.java, "bitmap_filter")
                            .hasAmount()
                }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_filter_color") {
                type = ModuleSettingType.COLOR
                titleResId = R.string.editor_settings_bmp_filter_color
                // Read as #AARRGGBB, this default is fully opaque red, and it is only visible when
                // the filter reports hasColor.
                defaultValue = "#FFFF0000"
                iconResId = R.drawable.ic_filter_color
                visibilityCheck { reader ->
                    reader.getValue(BitmapColorFilter::class.java, "bitmap_filter").hasColor()
                }
            },
            // --- OTHERS
            ModuleSetting.Builder.moduleSetting("bitmap_blur") {
                type = ModuleSettingType.NUMBER
                defaultValue = 0
                titleResId = R.string.editor_settings_bmp_blur
                validator { _, i -> i in 0..100 }
                iconResId = R.drawable.ic_blur
                step = 5
                // Blur is limited to non-movie modules, while alpha, filter and dim carry no
                // enabledCheck and so also apply to movie modules.
                enabledCheck { it !is MovieModule }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_rmbg") {
                type = ModuleSettingType.SWITCH
                // The switch's default is stored as the number 0 rather than a Boolean.
                defaultValue = 0
                titleResId = R.string.editor_settings_bmp_rmbg
                iconResId = R.drawable.ic_action_check
                enabledCheck { it !is MovieModule }
            },
            ModuleSetting.Builder.moduleSetting("bitmap_dim") {
                type = ModuleSettingType.PROGRESS
                defaultValue = 0
                titleResId = R.string.editor_settings_bmp_dim
                iconResId = R.drawable.ic_dim
                // Dim uses the same 0..100 range as alpha and the filter amount.
                validator { _, i -> i in 0..100 }
            }
    )
}
