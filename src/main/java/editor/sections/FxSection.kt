/*
 * Defines the "fx" section of the module settings editor: one ModuleSection builder whose
 * configureSection lists the effect settings for a paint module, covering mask, gradient fill,
 * bitmap source and filters, glass, and shadow. Each setting is configured by its own private
 * function. The settings are linked through visibility checks that read sibling values by key
 * through ModuleSettingsScope.getValue, mostly "fx_mask" and "fx_gradient". The mask choice acts
 * as the main switch: any mask hides the gradient and shadow controls, while blur, dim, filter and
 * glass controls appear only for particular mask or gradient kinds.
 */
package editor.sections

import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.BitmapTileMode
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.options.Shadow
import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSettingsScope
import res.R as Resources

/**
 * Built once as a top-level value. configureSection is passed as a function reference rather than
 * called here, so the builder decides when the section's fields and settings are applied.
 */
private val fxSection = ModuleSection.Builder.create("fx", ::configureSection)

/**
 * Returns the same builder instance on every call, so callers share one section definition.
 */
fun getSection() = fxSection

/**
 * Fills in the section's metadata and the ordered list of settings. The setting keys given to
 * ModuleSetting.Builder.create are the strings later read back by the visibility checks in this
 * file.
 */
private fun configureSection(moduleSection: ModuleSection.Builder) {
    moduleSection.apply {
        setPrefix("fx")
        setTitleResId(Resources.string.editor_settings_shape_fx)
        setDescription("FxPrefFragment")
        setIconResId(Resources.drawable.ic_fx)
        // Only PaintModule instances get this section; the check receives the module being edited.
        setEnabledCheck { it is PaintModule }
        // The weight is the constant LOW whatever the module is.
        setWeightResolver { ModuleSectionWeight.LOW }
        // The keys, not the function names, are what getValue looks up. For example,
        // "fx_gradient_offset_x" is configured by gradientCenterXSetting. Renaming "fx_mask",
        // "fx_gradient", "fx_gradient_bitmap_mode", "fx_bitmap_filter" or "fx_shadow" means
        // updating every getValue call that names it.
        setSettings(
            listOf(
                ModuleSetting.Builder.create("fx_mask", ::maskSetting),
                ModuleSetting.Builder.create("fx_gradient", ::gradientSetting),
                ModuleSetting.Builder.create("fx_gradient_color", ::gradientColorSetting),
                ModuleSetting.Builder.create("fx_gradient_width", ::gradientWidthSetting),
                ModuleSetting.Builder.create("fx_gradient_offset", ::gradientOffsetSetting),
                ModuleSetting.Builder.create("fx_gradient_offset_x", ::gradientCenterXSetting),
                ModuleSetting.Builder.create("fx_gradient_offset_y", ::gradientCenterYSetting),
                ModuleSetting.Builder.create("fx_gradient_bitmap", ::bitmapPickSetting),
                ModuleSetting.Builder.create("fx_gradient_bitmap_mode", ::bitmapModeSetting),
                ModuleSetting.Builder.create("fx_gradient_bitmap_width", ::bitmapWidthSetting),
                ModuleSetting.Builder.create("fx_bitmap_filter", ::bitmapFilterSetting),
                ModuleSetting.Builder.create("fx_bitmap_filter_amount", ::bitmapFilterAmountSetting),
                ModuleSetting.Builder.create("fx_bitmap_filter_color", ::bitmapFilterColorSetting),
                ModuleSetting.Builder.create("fx_bitmap_blur", ::bitmapBlurSetting),
                ModuleSetting.Builder.create("fx_bitmap_dim", ::bitmapDimSetting),
                ModuleSetting.Builder.create("fx_glass_refraction", ::glassRefractionSetting),
                ModuleSetting.Builder.create("fx_glass_specular", ::glassSpecularSetting),
                ModuleSetting.Builder.create("fx_glass_tint", ::glassTintSetting),
                ModuleSetting.Builder.create("fx_shadow", ::shadowSetting),
                ModuleSetting.Builder.create("fx_shadow_blur", ::shadowBlurSetting),
                ModuleSetting.Builder.create("fx_shadow_direction", ::shadowDirectionSetting),
                ModuleSetting.Builder.create("fx_shadow_distance", ::shadowDistanceSetting),
                ModuleSetting.Builder.create("fx_shadow_color", ::shadowColorSetting)
            )
        )
    }
}

/**
 * The mask option defaults to MaskFilter.NONE, and NONE is never added by the options provider.
 * Its value drives most other visibility checks here.
 */
private fun maskSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_mask)
        setType(ModuleSettingType.OPTION)
        setDefaultValue(MaskFilter.NONE)
        setIconResId(Resources.drawable.ic_mask)
        // The list is rebuilt on each call from the current scope. A ShapeModule on the root gets
        // an empty list. A non-shape module off the root, in an environment with animations, gets
        // all five entries: BACKGROUND, BLURRED, LIQUID_GLASS, CLIP_ALL, CLIP_NEXT.
        setOptionsProvider {
            mutableListOf<MaskFilter>().apply {
                // Background based masks only off the root and when animations are supported
                if (!it.module.onRoot() && AppEnvironment.getEnvType().hasAnimations()) {
                    add(MaskFilter.BACKGROUND)
                    add(MaskFilter.BLURRED)
                    add(MaskFilter.LIQUID_GLASS)
                }
                // Clip masks are not offered on shapes
                if (it.module !is ShapeModule) {
                    add(MaskFilter.CLIP_ALL)
                    add(MaskFilter.CLIP_NEXT)
                }
            }
        }
        // Root module gives true without checking its type. Off the root, a ShapeModule whose
        // parent is a StackLayerModule gives false, and any non-shape module gives false. So clip
        // masks reach the list only for root modules that are not shapes.
        setVisibilityCheck {
            // Mask option is always visible on the root module
            // Otherwise it is visible only on shapes that are NOT on StackLayer
            if (it.module.onRoot()) {
                true
            } else it.module is ShapeModule && (it.module as ShapeModule).parent !is StackLayerModule
        }
    }
}

/**
 * Unlike the other gradient controls, this check compares the mask to NONE directly instead of
 * calling isMasked().
 */
private fun gradientSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient)
        setType(ModuleSettingType.OPTION)
        setDefaultValue(Gradient.NONE)
        setIconResId(Resources.drawable.ic_texture)
        setVisibilityCheck {
            it.getValue(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE
        }
    }
}

/**
 * "#FF000000" is an ARGB hex string: alpha FF (opaque) with zero red, green and blue, that is,
 * black. This control needs no mask and a gradient whose hasColor() is true.
 */
private fun gradientColorSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setType(ModuleSettingType.COLOR)
        setTitleResId(Resources.string.editor_settings_fx_gradient_color)
        setDefaultValue("#FF000000")
        setIconResId(Resources.drawable.ic_gradient_color)
        setVisibilityCheck {
            val noMask = it.getValue(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE
            val isColor = it.getValue(Gradient::class.java, "fx_gradient").hasColor()
            noMask && isColor
        }
    }
}

/**
 * Shown only when the chosen gradient reports hasWidth() and the mask is not masked.
 */
private fun gradientWidthSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient_width)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(100)
        setIconResId(Resources.drawable.ic_width)
        // The validator ignores its first argument and accepts 1..100, so 0 is rejected while the
        // default 100 sits at the top of the range.
        setValidator { _, i -> i in 1..100 }
        setVisibilityCheck {
            val isGradient = it.getValue(Gradient::class.java, "fx_gradient").hasWidth()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isGradient && noMask
        }
    }
}

/**
 * The offset accepts 0..100, and the default 50 is the midpoint. Visibility follows the gradient's
 * hasOffset().
 */
private fun gradientOffsetSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient_offset)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(50)
        setIconResId(Resources.drawable.ic_width)
        setValidator { _, i -> i in 0..100 }
        setVisibilityCheck {
            val isVisible = it.getValue(Gradient::class.java, "fx_gradient").hasOffset()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isVisible && noMask
        }
    }
}

/**
 * The center X and Y settings share the hasCenter() test, so they always appear or hide together.
 */
private fun gradientCenterXSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient_center_x)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(50)
        setValidator { _, i -> i in 0..100 }
        setIconResId(Resources.drawable.ic_center_x)
        setVisibilityCheck {
            val isVisible = it.getValue(Gradient::class.java, "fx_gradient").hasCenter()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isVisible && noMask
        }
    }
}

/**
 * Same range, default and visibility rule as the center X setting, read from the same
 * "fx_gradient" value.
 */
private fun gradientCenterYSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient_center_y)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(50)
        setValidator { _, i -> i in 0..100 }
        setIconResId(Resources.drawable.ic_center_y)
        setVisibilityCheck {
            val isVisible = it.getValue(Gradient::class.java, "fx_gradient").hasCenter()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isVisible && noMask
        }
    }
}

/**
 * The bitmap picker appears only for exactly Gradient.BITMAP with no mask. This is the same
 * condition isBitmapGradient computes, written inline.
 */
private fun bitmapPickSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_wallpaper_bitmap_pick)
        setType(ModuleSettingType.URI_BITMAP)
        setDefaultValue("")
        setIconResId(Resources.drawable.ic_bitmap)
        setVisibilityCheck {
            val isBitmap = it.getValue(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isBitmap && noMask
        }
    }
}

/**
 * The tile mode chosen here is read by bitmapWidthSetting through "fx_gradient_bitmap_mode".
 */
private fun bitmapModeSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_gradient_bitmap_mode)
        setType(ModuleSettingType.OPTION)
        setDefaultValue(BitmapTileMode.FIT_CENTER)
        setIconResId(Resources.drawable.ic_scale)
        setVisibilityCheck { it.isBitmapGradient() }
    }
}

/**
 * Needs three conditions: a BITMAP gradient, a tile mode whose hasWidth() is true, and no mask.
 * The range is 1..720 with default 20, far wider than the 1..100 gradient width.
 */
private fun bitmapWidthSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setType(ModuleSettingType.PROGRESS)
        setTitleResId(Resources.string.editor_settings_fx_gradient_width)
        setIconResId(Resources.drawable.ic_width)
        setDefaultValue(20)
        setValidator { _, i -> i in 1..720 }
        setVisibilityCheck {
            val isBitmap = it.getValue(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
            val hasWidth = it.getValue(BitmapTileMode::class.java, "fx_gradient_bitmap_mode").hasWidth()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isBitmap && hasWidth && noMask
        }
    }
}

/**
 * Uses isFilterVisible, which is an OR of a bitmap gradient and a background mask. The filter can
 * therefore show while a mask is active, unlike the gradient controls.
 */
private fun bitmapFilterSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_bmp_filter)
        setType(ModuleSettingType.OPTION)
        setDefaultValue(BitmapColorFilter.NONE)
        setIconResId(Resources.drawable.ic_filter)
        setVisibilityCheck { it.isFilterVisible() }
    }
}

/**
 * Adds the chosen filter's hasAmount() on top of isFilterVisible. Amount is 0..100 with default 0.
 */
private fun bitmapFilterAmountSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_bmp_filter_amount)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(0)
        setValidator { _, i -> i in 0..100 }
        setIconResId(Resources.drawable.ic_amount)
        setVisibilityCheck {
            it.isFilterVisible() && it.getValue(BitmapColorFilter::class.java, "fx_bitmap_filter").hasAmount()
        }
    }
}

/**
 * Adds the chosen filter's hasColor() on top of isFilterVisible. "#FFFF0000" is opaque pure red in
 * ARGB.
 */
private fun bitmapFilterColorSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_bmp_filter_color)
        setType(ModuleSettingType.COLOR)
        setDefaultValue("#FFFF0000")
        setIconResId(Resources.drawable.ic_color)
        setVisibilityCheck {
            it.isFilterVisible() && it.getValue(BitmapColorFilter::class.java, "fx_bitmap_filter").hasColor()
        }
    }
}

/**
 * A NUMBER setting with step 5 and a 0..200 validator. Visibility is an OR: a bitmap-type
 * gradient, or a mask whose hasBlur() is true. It has no no-mask condition.
 */
private fun bitmapBlurSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_bmp_blur)
        setType(ModuleSettingType.NUMBER)
        setDefaultValue(0)
        setIconResId(Resources.drawable.ic_blur)
        setStep(5)
        setValidator { _, v -> v in 0..200 }
        setVisibilityCheck {
            val isBitmap = it.getValue(Gradient::class.java, "fx_gradient").isBitmap()
            val hasBlur = it.getValue(MaskFilter::class.java, "fx_mask").hasBlur()
            isBitmap || hasBlur
        }
    }
}

/**
 * Visible for a bitmap-type gradient or a background mask, the same pair isFilterVisible tests,
 * though written inline here.
 */
private fun bitmapDimSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_bmp_dim)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(0)
        setIconResId(Resources.drawable.ic_dim)
        setValidator { _, i -> i in 0..100 }
        setVisibilityCheck {
            val isBitmap = it.getValue(Gradient::class.java, "fx_gradient").isBitmap()
            val isBackgroundMask = it.getValue(MaskFilter::class.java, "fx_mask").isBgMask()
            isBitmap || isBackgroundMask
        }
    }
}

/**
 * The three glass settings all depend only on the mask's hasGlass(). Refraction is 0..100 with
 * default 30.
 */
private fun glassRefractionSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_glass_refraction)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(30)
        setIconResId(Resources.drawable.ic_blur)
        setValidator { _, i -> i in 0..100 }
        setVisibilityCheck {
            it.getValue(MaskFilter::class.java, "fx_mask").hasGlass()
        }
    }
}

/**
 * Specular strength is 0..100 with default 50 and shares the hasGlass() visibility rule.
 */
private fun glassSpecularSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_glass_specular)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(50)
        setIconResId(Resources.drawable.ic_dim)
        setValidator { _, i -> i in 0..100 }
        setVisibilityCheck {
            it.getValue(MaskFilter::class.java, "fx_mask").hasGlass()
        }
    }
}

/**
 * "#40FFFFFF" is white with alpha 0x40 = 64 of 255, roughly 25% opacity, so the default tint is
 * faint.
 */
private fun glassTintSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_glass_tint)
        setType(ModuleSettingType.COLOR)
        setDefaultValue("#40FFFFFF")
        setIconResId(Resources.drawable.ic_color)
        setVisibilityCheck {
            it.getValue(MaskFilter::class.java, "fx_mask").hasGlass()
        }
    }
}

/**
 * isScreen is true off the root. On the root it is true only when the environment's
 * hasUniqueBitmap() is true. Example: a root module in an environment without a unique bitmap
 * hides the shadow option even with no mask.
 */
private fun shadowSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_shadow)
        setType(ModuleSettingType.OPTION)
        setDefaultValue(Shadow.NONE)
        setIconResId(Resources.drawable.ic_shadow)
        setVisibilityCheck {
            val isScreen = !it.module.onRoot() || AppEnvironment.getEnvType().hasUniqueBitmap()
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            isScreen && noMask
        }
    }
}

/**
 * The shadow detail settings all require a shadow other than Shadow.NONE and no mask. Blur is
 * 1..200, so 0 is rejected; the default is 30.
 */
private fun shadowBlurSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_shadow_blur)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(30)
        setIconResId(Resources.drawable.ic_blur)
        setValidator { _, i -> i in 1..200 }
        setVisibilityCheck {
            val hasShadow = it.getValue(Shadow::class.java, "fx_shadow") != Shadow.NONE
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            hasShadow && noMask
        }
    }
}

/**
 * Accepts 0..359, so 360 is rejected and a full turn has 360 distinct values. The default is 45.
 */
private fun shadowDirectionSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_shadow_direction)
        setType(ModuleSettingType.PROGRESS)
        setDefaultValue(45)
        setIconResId(Resources.drawable.ic_rotate)
        setValidator { _, i -> i in 0..359 }
        setVisibilityCheck {
            val hasShadow = it.getValue(Shadow::class.java, "fx_shadow") != Shadow.NONE
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            hasShadow && noMask
        }
    }
}

/**
 * Distance accepts 0..120 with default 15. Unlike shadow blur, 0 is allowed.
 */
private fun shadowDistanceSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_shadow_distance)
        setDefaultValue(15)
        setType(ModuleSettingType.PROGRESS)
        setValidator { _, i -> i in 0..120 }
        setIconResId(Resources.drawable.ic_distance)
        setVisibilityCheck {
            val hasShadow = it.getValue(Shadow::class.java, "fx_shadow") != Shadow.NONE
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            hasShadow && noMask
        }
    }
}

/**
 * "#FF000000" is opaque black, the same default as the gradient color.
 */
private fun shadowColorSetting(moduleSetting: ModuleSetting.Builder) {
    moduleSetting.apply {
        setTitleResId(Resources.string.editor_settings_fx_shadow_color)
        setType(ModuleSettingType.COLOR)
        setDefaultValue("#FF000000")
        setIconResId(Resources.drawable.ic_color)
        setVisibilityCheck {
            val hasShadow = it.getValue(Shadow::class.java, "fx_shadow") != Shadow.NONE
            val noMask = !it.getValue(MaskFilter::class.java, "fx_mask").isMasked()
            hasShadow && noMask
        }
    }
}

/**
 * Shared by bitmapModeSetting. True only for exactly Gradient.BITMAP with no mask; this is an
 * equality test, whereas isFilterVisible calls isBitmap().
 */
private fun ModuleSettingsScope.isBitmapGradient(): Boolean {
    val isBitmap = getValue(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
    val noMask = !getValue(MaskFilter::class.java, "fx_mask").isMasked()
    return isBitmap && noMask
}

/**
 * An OR of a bitmap-type gradient and a background mask. Either alone makes the filter settings
 * visible, so a gradient left on BITMAP still shows them after a background mask is chosen.
 */
private fun ModuleSettingsScope.isFilterVisible(): Boolean {
    val isBitmap = getValue(Gradient::class.java, "fx_gradient").isBitmap()
    val isBackground = getValue(MaskFilter::class.java, "fx_mask").isBgMask()
    return isBitmap || isBackground
}
