/*
 * Builds the editor's effect settings (mask, gradient, bitmap filter, liquid glass and shadow) as
 * a list of PrefItem objects keyed by fx_ names. createItems adds the items in display order and
 * gives each one a private predicate through setVisibleIf. The predicates read the current mask,
 * gradient, bitmap tile mode, bitmap color filter and shadow choices through getEnumPref and
 * combine them, so changing one list can show or hide the controls that depend on it. Most
 * predicates hide their item while the mask choice reports isMasked. Whether the mask list and
 * some of its entries are offered depends on isOnRoot and on the type of getRenderModule and its
 * parent.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.render.ShapeModule;
import org.lansaza.lib.render.StackLayerModule;

/**
 * Supplies the key prefix and the item list to StaticRListPrefFragment; none of the predicates
 * below reads its PrefItem argument, so each answer depends only on the fragment's current
 * preference values and module context.
 */
public class FxPrefFragment extends StaticRListPrefFragment {

    /**
     * Every key passed to an item in createItems starts with this prefix, so a new setting added
     * here should keep the fx_ prefix too.
     */
    @NonNull
    @Override
    public String getKeyFilter() {
        return "fx_";
    }

    /**
     * Shows the horizontal center slider when the gradient reports hasCenter and the mask is not
     * masked; isCenterYVisible runs the identical test, so the two center sliders appear and
     * disappear together.
     */
    private boolean isCenterXVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").hasCenter() && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean isCenterYVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").hasCenter() && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The bitmap picker needs the gradient to be exactly Gradient.BITMAP, not just any gradient
     * that reports isBitmap; isBitmapTileModeVisible uses the same test.
     */
    private boolean isBitmapGradientVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient") == Gradient.BITMAP && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean isBitmapTileModeVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient") == Gradient.BITMAP && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * Adds a third condition to the bitmap test: the chosen tile mode must report hasWidth. For
     * example, with fx_gradient set to BITMAP and a tile mode whose hasWidth is false, the picker
     * and tile mode list show but this width slider stays hidden.
     */
    private boolean isBitmapWidthVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient") == Gradient.BITMAP && getEnumPref(BitmapTileMode.class, "fx_gradient_bitmap_mode").hasWidth() && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * On the root the mask list is always allowed; below it, only a ShapeModule whose parent is
     * not a StackLayerModule qualifies. A ShapeModule inside a StackLayerModule, or any other
     * module type, hides the whole mask list.
     */
    private boolean isMaskAllowed(PrefItem item) {
        if (isOnRoot()) {
            return true;
        } else if (getRenderModule() instanceof ShapeModule) {
            return !(getRenderModule().getParent() instanceof StackLayerModule);
        } else {
            return false;
        }
    }

    /**
     * Compares the mask with NONE directly instead of calling isMasked, so the gradient list is
     * hidden for every mask choice other than NONE.
     */
    private boolean isNoMask(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask") == MaskFilter.NONE;
    }

    /**
     * The color filter list applies to a bitmap-like gradient or a background mask; isDimVisible
     * tests the same pair of conditions.
     */
    private boolean isBitmapFilterVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").isBitmap() || getEnumPref(MaskFilter.class, "fx_mask").isBgMask();
    }

    /**
     * Needs both a bitmap source (background mask or bitmap gradient) and a chosen filter that
     * reports hasAmount; the operands are in a different order from isBitmapFilterVisible but give
     * the same result for the first part.
     */
    private boolean isFilterAmountVisible(PrefItem item) {
        return (getEnumPref(MaskFilter.class, "fx_mask").isBgMask() || getEnumPref(Gradient.class, "fx_gradient").isBitmap())
                && getEnumPref(BitmapColorFilter.class, "fx_bitmap_filter").hasAmount();
    }

    /**
     * Same bitmap-source test as the amount slider, but keyed on the filter's hasColor, so a
     * filter can show the amount, the color, both or neither.
     */
    private boolean isFilterColorVisible(PrefItem item) {
        return (getEnumPref(MaskFilter.class, "fx_mask").isBgMask() || getEnumPref(Gradient.class, "fx_gradient").isBitmap())
                && getEnumPref(BitmapColorFilter.class, "fx_bitmap_filter").hasColor();
    }

    /**
     * Blur is offered either by a mask that reports hasBlur or by a bitmap gradient, even when the
     * mask hides other gradient controls.
     */
    private boolean isBlurVisible(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask").hasBlur() || getEnumPref(Gradient.class, "fx_gradient").isBitmap();
    }

    private boolean isDimVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").isBitmap() || getEnumPref(MaskFilter.class, "fx_mask").isBgMask();
    }

    /**
     * The three glass controls share this single condition, the mask's hasGlass, and ignore the
     * gradient and shadow choices.
     */
    private boolean isGlassRefractionVisible(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask").hasGlass();
    }

    private boolean isGlassSpecularVisible(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask").hasGlass();
    }

    private boolean isGlassTintVisible(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask").hasGlass();
    }

    /**
     * Off the root the shadow list shows unless the mask is masked; on the root it also needs the
     * environment type to report hasUniqueBitmap. For example, on the root with hasUniqueBitmap
     * false, the list is hidden whatever the mask.
     */
    private boolean isShadowVisible(PrefItem item) {
        return (!isOnRoot() || AppEnvironment.getEnvType().hasUniqueBitmap()) && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The four shadow detail controls use this same test, a shadow other than NONE and no masking
     * mask, so they appear only after a shadow style is picked.
     */
    private boolean isShadowBlurVisible(PrefItem item) {
        return getEnumPref(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * Unlike most gradient controls, this one requires the mask to equal NONE exactly, and then
     * only for a gradient that reports hasColor.
     */
    private boolean isGradientColorVisible(PrefItem item) {
        return getEnumPref(MaskFilter.class, "fx_mask") == MaskFilter.NONE && getEnumPref(Gradient.class, "fx_gradient").hasColor();
    }

    private boolean isShadowDirectionVisible(PrefItem item) {
        return getEnumPref(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean isShadowDistanceVisible(PrefItem item) {
        return getEnumPref(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean isShadowColorVisible(PrefItem item) {
        return getEnumPref(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The width slider follows the gradient's hasWidth, while isGradientOffsetVisible follows
     * hasOffset; both hide while the mask is masked.
     */
    private boolean isGradientWidthVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").hasWidth() && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean isGradientOffsetVisible(PrefItem item) {
        return getEnumPref(Gradient.class, "fx_gradient").hasOffset() && !getEnumPref(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * Each call builds a new list; items whose predicate is currently false are still added, and
     * the order of add calls sets the order of the settings.
     */
    @Override
    protected List<PrefItem> createItems() {
        // The toggleOption flags are plain booleans, fixed when createItems runs. The setVisibleIf
        // predicates are method references and can be evaluated again later. BACKGROUND, BLURRED
        // and LIQUID_GLASS need a module on the root, outside any group. CLIP_ALL and CLIP_NEXT need
        // a ShapeModule.
        List<PrefItem> list = new ArrayList<>();

        // =====================================================================================
        // MASK
        // =====================================================================================

        list.add(
                new EnumListItem(this, "fx_mask")
                        .setTitle(R.string.editor_settings_fx_mask)
                        .setIcon(CommunityMaterial.Icon.cmd_image_filter_frames)
                        .setEnumClass(MaskFilter.class)
                        .setEntryEnabled(MaskFilter.BACKGROUND, isOnRoot())
                        .setEntryEnabled(MaskFilter.BLURRED, isOnRoot())
                        .setEntryEnabled(MaskFilter.LIQUID_GLASS, isOnRoot())
                        .setEntryEnabled(MaskFilter.CLIP_ALL, getRenderModule() instanceof ShapeModule)
                        .setEntryEnabled(MaskFilter.CLIP_NEXT, getRenderModule() instanceof ShapeModule)
                        .setVisibleIf(this::isMaskAllowed)

        );

        // =====================================================================================
        // GRADIENT
        // =====================================================================================

        list.add(
                new EnumListItem(this, "fx_gradient")
                        .setTitle(R.string.editor_settings_fx_gradient)
                        .setIcon(CommunityMaterial.Icon.cmd_blur_linear)
                        .setEnumClass(Gradient.class)
                        .setVisibleIf(this::isNoMask)
        );

        // This color item has no icon set, unlike its neighbours, and appears only when the mask
        // is NONE and the gradient has a color.
        list.add(
                new SimpleSettingItem(this, "fx_gradient_color")
                        .setTitle(R.string.editor_settings_fx_gradient_color)
                        .setVisibleIf(this::isGradientColorVisible)
        );

        // The minimum is 1 rather than 0, so a gradient width of zero cannot be picked from this
        // slider.
        list.add(
                new AnglePrefItem(this, "fx_gradient_width")
                        .setTitle(R.string.editor_settings_fx_gradient_width)
                        .setIcon(CommunityMaterial.Icon.cmd_drag)
                        .setMinValue(1)
                        .setMaxValue(100)
                        .setVisibleIf(this::isGradientWidthVisible)
        );

        // Offset runs over the full 0 to 100 range and is shown only for gradients that report
        // hasOffset.
        list.add(
                new AnglePrefItem(this, "fx_gradient_offset")
                        .setTitle(R.string.editor_settings_fx_gradient_offset)
                        .setIcon(CommunityMaterial.Icon.cmd_drag)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isGradientOffsetVisible)
        );

        // The key is fx_gradient_offset_x while the title names a center; this slider and the next
        // share the hasCenter test, so both are on screen or neither is.
        list.add(
                new AnglePrefItem(this, "fx_gradient_offset_x")
                        .setTitle(R.string.editor_settings_fx_gradient_center_x)
                        .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_center)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isCenterXVisible)
        );

        list.add(
                new AnglePrefItem(this, "fx_gradient_offset_y")
                        .setTitle(R.string.editor_settings_fx_gradient_center_y)
                        .setIcon(CommunityMaterial.Icon.cmd_format_vertical_align_center)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isCenterYVisible)
        );

        // The picker stores its choice under fx_gradient_bitmap and shows only for the exact
        // BITMAP gradient.
        list.add(
                new BitmapModeItem(this, "fx_gradient_bitmap")
                        .setTitle(R.string.editor_settings_wallpaper_bitmap_pick)
                        .setIcon(CommunityMaterial.Icon.cmd_file_image)
                        .setVisibleIf(this::isBitmapGradientVisible)
        );

        // The value chosen here is read back by isBitmapWidthVisible, so switching tile mode can
        // hide or show the width slider below.
        list.add(
                new EnumListItem(this, "fx_gradient_bitmap_mode")
                        .setTitle(R.string.editor_settings_fx_gradient_bitmap_mode)
                        .setIcon(CommunityMaterial.Icon.cmd_repeat)
                        .setEnumClass(BitmapTileMode.class)
                        .setVisibleIf(this::isBitmapTileModeVisible)
        );

        // No minimum or maximum is set here, so this slider uses whatever range AnglePrefItem has
        // by default, and it reuses the gradient width title string.
        list.add(
                new AnglePrefItem(this, "fx_gradient_bitmap_width")
                        .setTitle(R.string.editor_settings_fx_gradient_width)
                                .setIcon(CommunityMaterial.Icon.cmd_drag)
                        .setVisibleIf(this::isBitmapWidthVisible)
        );

        // =====================================================================================
        // BITMAP FX
        // =====================================================================================

        list.add(
                new EnumListItem(this, "fx_bitmap_filter")
                        .setTitle(R.string.editor_settings_bmp_filter)
                        .setIcon(CommunityMaterial.Icon.cmd_filter)
                        .setEnumClass(BitmapColorFilter.class)
                        .setVisibleIf(this::isBitmapFilterVisible)
        );

        // Amount runs from 0 to 100 and shows only for a filter that reports hasAmount on a bitmap
        // source.
        list.add(
                new AnglePrefItem(this, "fx_bitmap_filter_amount")
                        .setTitle(R.string.editor_settings_bmp_filter_amount)
                        .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isFilterAmountVisible)
        );

        // Color is offered only for filters that report hasColor, on the same bitmap sources as
        // the filter list.
        list.add(
                new SimpleSettingItem(this, "fx_bitmap_filter_color")
                        .setTitle(R.string.editor_settings_bmp_filter_color)
                        .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                        .setVisibleIf(this::isFilterColorVisible)
        );

        // Blur is a NumberItem rather than a slider, from 0 to 200 in steps of 5; if the steps
        // count from the minimum that gives 41 values, 0, 5, 10 up to 200.
        list.add(
                new NumberItem(this, "fx_bitmap_blur")
                        .setTitle(R.string.editor_settings_bmp_blur)
                        .setIcon(CommunityMaterial.Icon.cmd_blur)
                        .setMinValue(0)
                        .setMaxValue(200)
                        .setStep(5)
                        .setVisibleIf(this::isBlurVisible)
        );

        // Dim runs from 0 to 100 and shares the visibility of the bitmap filter list.
        list.add(
                new AnglePrefItem(this, "fx_bitmap_dim")
                        .setTitle(R.string.editor_settings_bmp_dim)
                        .setIcon(CommunityMaterial.Icon.cmd_brightness_6)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isDimVisible)
        );

        // =====================================================================================
        // LIQUID GLASS EFFECTS
        // =====================================================================================

        list.add(
                new AnglePrefItem(this, "fx_glass_refraction")
                        .setTitle(R.string.editor_settings_fx_glass_refraction)
                        .setIcon(CommunityMaterial.Icon.cmd_blur)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isGlassRefractionVisible)
        );

        // Specular strength runs from 0 to 100 and shows with the other glass controls whenever
        // the mask reports hasGlass.
        list.add(
                new AnglePrefItem(this, "fx_glass_specular")
                        .setTitle(R.string.editor_settings_fx_glass_specular)
                        .setIcon(CommunityMaterial.Icon.cmd_brightness_6)
                        .setMinValue(0)
                        .setMaxValue(100)
                        .setVisibleIf(this::isGlassSpecularVisible)
        );

        // The glass tint color shows under the same hasGlass condition as refraction and specular.
        list.add(
                new SimpleSettingItem(this, "fx_glass_tint")
                        .setTitle(R.string.editor_settings_fx_glass_tint)
                        .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                        .setVisibleIf(this::isGlassTintVisible)
        );

        // =====================================================================================
        // SHADOW
        // =====================================================================================

        list.add(
                new EnumListItem(this, "fx_shadow")
                        .setTitle(R.string.editor_settings_fx_shadow)
                        .setIcon(CommunityMaterial.Icon.cmd_map)
                        .setEnumClass(Shadow.class)
                        .setVisibleIf(this::isShadowVisible)
        );

        // Shadow blur starts at 1, so a visible shadow cannot be set to zero blur here, and goes
        // up to 200.
        list.add(
                new AnglePrefItem(this, "fx_shadow_blur")
                        .setTitle(R.string.editor_settings_fx_shadow_blur)
                        .setIcon(CommunityMaterial.Icon.cmd_blur)
                        .setMinValue(1)
                        .setMaxValue(200)
                        .setVisibleIf(this::isShadowBlurVisible)
        );

        // Direction runs from 0 to 359, giving 360 distinct values, so 360 itself is never chosen
        // and the range wraps back to 0.
        list.add(
                new AnglePrefItem(this, "fx_shadow_direction")
                        .setTitle(R.string.editor_settings_fx_shadow_direction)
                        .setIcon(CommunityMaterial.Icon.cmd_rotate_left)
                        .setMinValue(0)
                        .setMaxValue(359)
                        .setVisibleIf(this::isShadowDirectionVisible)
        );

        // Distance runs from 0 to 120, so a distance of 0 is allowed while a shadow style is
        // chosen.
        list.add(
                new AnglePrefItem(this, "fx_shadow_distance")
                        .setTitle(R.string.editor_settings_fx_shadow_distance)
                        .setIcon(CommunityMaterial.Icon.cmd_altimeter)
                        .setMinValue(0)
                        .setMaxValue(120)
                        .setVisibleIf(this::isShadowDistanceVisible)
        );

        // Shadow color has no icon and follows the same condition as the other shadow details.
        list.add(
                new SimpleSettingItem(this, "fx_shadow_color")
                        .setTitle(R.string.editor_settings_fx_shadow_color)
                        .setVisibleIf(this::isShadowColorVisible)
        );


        // The returned list holds every item built above in the order added; which ones show is
        // decided later by each item's predicate.
        return list;
    }

}
