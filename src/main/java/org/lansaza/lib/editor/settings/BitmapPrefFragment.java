/*
 * Builds the settings rows for a bitmap layer, each stored under a key starting with "bitmap_".
 * The rows depend on whether the render module is a MovieModule: a movie gets a movie picker and
 * movie mode, while any other module gets bitmap and SVG pickers plus a bitmap_mode selector.
 * Several rows take a visibility predicate that reads another row's stored enum through
 * getEnumPref. The enums behind bitmap_mode, bitmap_scale_mode and bitmap_filter therefore decide
 * which picker, size and filter rows show.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.CheckItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.BitmapScaleMode;
import org.lansaza.lib.options.MovieMode;
import org.lansaza.lib.render.MovieModule;

public class BitmapPrefFragment extends StaticRListPrefFragment {

    /**
     * Visibility predicate for the bitmap picker: true only while the stored bitmap_mode is
     * BITMAP. The PrefItem parameter matches the predicate shape setVisibleIf takes.
     */
    private boolean isBitmapModeActive(PrefItem prefItem) {
        BitmapMode mode = getEnumPref(BitmapMode.class, "bitmap_mode");
        return mode == BitmapMode.BITMAP;
    }

    /**
     * Counterpart for the SVG picker: true only while bitmap_mode is VECTOR. Since BITMAP and
     * VECTOR are distinct values, at most one of the two pickers is visible at a time.
     */
    private boolean isVectorModeActive(PrefItem prefItem) {
        BitmapMode mode = getEnumPref(BitmapMode.class, "bitmap_mode");
        return mode == BitmapMode.VECTOR;
    }

    /**
     * Shows the width row when the chosen scale mode reports a width. A mode where hasWidth is
     * true and hasHeight is false shows only the width row.
     */
    private boolean isWidthScaleEnabled(PrefItem prefItem) {
        BitmapScaleMode mode = getEnumPref(BitmapScaleMode.class, "bitmap_scale_mode");
        return mode.hasWidth();
    }

    /**
     * Shows the height row when the chosen scale mode reports a height, independent of the width
     * check above.
     */
    private boolean isHeightScaleEnabled(PrefItem prefItem) {
        BitmapScaleMode mode = getEnumPref(BitmapScaleMode.class, "bitmap_scale_mode");
        return mode.hasHeight();
    }

    /**
     * Shows the filter amount row when the selected filter reports that it uses an amount.
     */
    private boolean isFilterAmountEnabled(PrefItem prefItem) {
        BitmapColorFilter filter = getEnumPref(BitmapColorFilter.class, "bitmap_filter");
        return filter.hasAmount();
    }

    /**
     * Shows the filter colour row when the selected filter reports that it uses a colour. A filter
     * may enable amount, colour, both or neither.
     */
    private boolean isFilterColorEnabled(PrefItem prefItem) {
        BitmapColorFilter filter = getEnumPref(BitmapColorFilter.class, "bitmap_filter");
        return filter.hasColor();
    }

    @Override
    @Nullable
    protected String getKeyFilter() {
        // Key prefix handed to the base class; every key created in createItems starts with it.
        return "bitmap_";
    }

    @Override
    protected List<PrefItem> createItems() {
        // Rows appear in the list in the order they are appended below.
        List<PrefItem> items = new ArrayList<>();
        // A movie module gets a movie picker and a MovieMode list instead of the bitmap/SVG
        // pickers. It has no bitmap_mode row, so the predicates above are not attached there.
        if (getRenderModule() instanceof MovieModule) {
            items.add(new BitmapModeItem(this, "bitmap_movie_uri")
                    .setTitle(R.string.editor_settings_bmp_pick)
                    .setIcon(CommunityMaterial.Icon.cmd_panorama)
                    .setBitmapMode(BitmapMode.MOVIE));
            items.add(new EnumListItem(this, "bitmap_movie_mode")
                    .setTitle(R.string.editor_settings_bmp_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_camera_party_mode)
                    .setEnumClass(MovieMode.class));
        } else {
            // Both pickers are added, and the stored bitmap_mode decides which one is visible.
            items.add(new BitmapModeItem(this, "bitmap_bitmap")
                    .setTitle(R.string.editor_settings_bmp_pick)
                    .setIcon(CommunityMaterial.Icon.cmd_panorama)
                    .setBitmapMode(BitmapMode.BITMAP)
                    .setVisibleIf(this::isBitmapModeActive));
            items.add(new BitmapModeItem(this, "bitmap_svg")
                    .setTitle(R.string.editor_settings_bmp_svg)
                    .setIcon(CommunityMaterial.Icon.cmd_svg)
                    .setBitmapMode(BitmapMode.VECTOR)
                    .setVisibleIf(this::isVectorModeActive));
            // Changing this value flips visibility between the bitmap and SVG pickers above.
            items.add(new EnumListItem(this, "bitmap_mode")
                    .setTitle(R.string.editor_settings_bmp_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_vector_point)
                    .setEnumClass(BitmapMode.class));
        }
        // Its value feeds isWidthScaleEnabled and isHeightScaleEnabled, so it controls whether the
        // next two rows appear.
        items.add(new EnumListItem(this, "bitmap_scale_mode")
                .setTitle(R.string.editor_settings_bmp_sizing)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setEnumClass(BitmapScaleMode.class));

        // Width is kept within 1 to 9999 and stepped by 25; height below uses the same range and
        // step.
        items.add(new NumberItem(this, "bitmap_width")
                .setTitle(R.string.editor_settings_bmp_width)
                .setIcon(CommunityMaterial.Icon.cmd_move_resize_variant)
                .setMinValue(1)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf(this::isWidthScaleEnabled));
        items.add(new NumberItem(this, "bitmap_height")
                .setTitle(R.string.editor_settings_bmp_height)
                .setIcon(CommunityMaterial.Icon.cmd_move_resize)
                .setMinValue(1)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf(this::isHeightScaleEnabled));
        // Rotation rows come from the shared helper, stored under bitmap_rmode, bitmap_rotate and
        // bitmap_rradius.
        addRotateItemsWithFlips(items, "bitmap_rmode", "bitmap_rotate", "bitmap_rradius", true);
        // Alpha is limited to 0 through 100 and is offered for every module type.
        items.add(new AnglePrefItem(this, "bitmap_alpha")
                .setTitle(R.string.editor_settings_bmp_alpha)
                .setIcon(CommunityMaterial.Icon.cmd_contrast_box)
                .setMinValue(0)
                .setMaxValue(100));
        // The chosen filter drives the visibility of the amount and colour rows that follow.
        items.add(new EnumListItem(this, "bitmap_filter")
                .setTitle(R.string.editor_settings_bmp_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(BitmapColorFilter.class));
        // Amount is limited to 0 through 100 and is shown only for filters that report an amount.
        items.add(new AnglePrefItem(this, "bitmap_filter_amount")
                .setTitle(R.string.editor_settings_bmp_filter_amount)
                .setIcon(CommunityMaterial.Icon.cmd_tune)
                .setMinValue(0)
                .setMaxValue(100)
                .setVisibleIf(this::isFilterAmountEnabled));

        items.add(new SimpleSettingItem(this, "bitmap_filter_color")
                .setTitle(R.string.editor_settings_bmp_filter_color)
                .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                .setVisibleIf(this::isFilterColorEnabled));
        // Blur is left out for movie modules; otherwise it ranges 0 to 200 in steps of 5.
        if (!(getRenderModule() instanceof MovieModule)) {
            items.add(new NumberItem(this, "bitmap_blur")
                    .setTitle(R.string.editor_settings_bmp_blur)
                    .setIcon(CommunityMaterial.Icon.cmd_blur)
                    .setMinValue(0)
                    .setMaxValue(200)
                    .setStep(5));
        }
        // Dim is limited to 0 through 100 and, like alpha, appears for every module type.
        items.add(new AnglePrefItem(this, "bitmap_dim")
                .setTitle(R.string.editor_settings_bmp_dim)
                .setIcon(CommunityMaterial.Icon.cmd_lightbulb_outline)
                .setMinValue(0)
                .setMaxValue(100));
        // Background removal is only offered when the module's spec offers it and never for movies
        if (getRenderModule().getSpec().getProperty(getRenderModule(), "bitmap_rmbg") != null && !(getRenderModule() instanceof MovieModule)) {
            items.add(new CheckItem(this, "bitmap_rmbg")
                    .setTitle(R.string.editor_settings_bmp_rmbg)
                    .setIcon(CommunityMaterial.Icon.cmd_image_filter_frames));
        }
        return items;
    }
}
