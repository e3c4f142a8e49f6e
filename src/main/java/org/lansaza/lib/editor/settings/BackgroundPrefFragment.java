/*
 * Builds the list of wallpaper settings items for this editor page and decides, for each item,
 * whether it is visible. createItems adds each item with its preference key, title and icon, and
 * attaches one of the private predicates through setVisibleIf. Every predicate reads the current
 * background_type through getEnumPref. The filter amount and filter color predicates also read
 * background_filter, so those two items depend on two settings at once.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;

/**
 * Wallpaper options
 */
public class BackgroundPrefFragment extends StaticRListPrefFragment {

    /**
     * Drives the color item and is true only for BackgroundType.SOLID, while the image items below
     * require IMAGE, so the color item and the image items are never shown together.
     */
    private boolean isSolidBackground(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.SOLID;
    }

    /**
     * The scroll, filter, blur and dim predicates use this same IMAGE check, so all image items
     * appear and disappear together when the type changes.
     */
    private boolean isBitmapVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isScrollVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isFilterVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    /**
     * Needs both an IMAGE background and a filter whose hasAmount() is true. With a filter that
     * has no amount, the 0–100 amount item stays hidden even for images.
     */
    private boolean isFilterAmountVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE
                && getEnumPref(BitmapColorFilter.class, "background_filter").hasAmount();
    }

    /**
     * Uses the same two-step check as the amount predicate but with hasColor(). Depending on those
     * two methods, a filter can show the amount item, the color item, both or neither.
     */
    private boolean isFilterColorVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE
                && getEnumPref(BitmapColorFilter.class, "background_filter").hasColor();
    }

    private boolean isBlurVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isDimVisible(PrefItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    @Override
    @Nullable
    public String getKeyFilter() {
        // Every key created in createItems starts with this prefix, from background_type through
        // background_dim.
        return "background_";
    }

    @Override
    protected List<PrefItem> createItems() {
        // The returned list keeps the items in the order they are added below.
        List<PrefItem> items = new ArrayList<>();

        // The type selector has no visibility rule of its own, and every other item's predicate
        // depends on its value.
        items.add(((EnumListItem) new EnumListItem(this, "background_type")
                .setTitle(R.string.editor_settings_wallpaper_type)
                .setIcon(CommunityMaterial.Icon.cmd_image_broken))
                .setEnumClass(BackgroundType.class));

        items.add(((SimpleSettingItem) new SimpleSettingItem(this, "background_color")
                .setTitle(R.string.editor_settings_wallpaper_color)
                .setIcon(CommunityMaterial.Icon.cmd_brush))
                .setVisibleIf(this::isSolidBackground));

        items.add(((BitmapModeItem) new BitmapModeItem(this, "background_bitmap")
                .setTitle(R.string.editor_settings_wallpaper_bitmap_pick)
                .setIcon(CommunityMaterial.Icon.cmd_panorama))
                .setVisibleIf(this::isBitmapVisible));

        // setTitle and setIcon are chained first, then the result is cast back to EnumListItem so
        // that setEnumClass and setVisibleIf can be called on it.
        items.add(((EnumListItem) new EnumListItem(this, "background_scroll")
                .setTitle(R.string.editor_settings_wallpaper_scroll)
                .setIcon(CommunityMaterial.Icon.cmd_move_resize))
                .setEnumClass(BackgroundScroll.class)
                .setVisibleIf(this::isScrollVisible));

        items.add(((EnumListItem) new EnumListItem(this, "background_filter")
                .setTitle(R.string.editor_settings_bmp_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter))
                .setEnumClass(BitmapColorFilter.class)
                .setVisibleIf(this::isFilterVisible));

        // The filter amount is bounded to 0 through 100.
        items.add(new AnglePrefItem(this, "background_filter_amount")
                .setTitle(R.string.editor_settings_bmp_filter_amount)
                .setIcon(CommunityMaterial.Icon.cmd_tune)
                .setMinValue(0)
                .setMaxValue(100)
                .setVisibleIf(this::isFilterAmountVisible));

        items.add(((SimpleSettingItem) new SimpleSettingItem(this, "background_filter_color")
                .setTitle(R.string.editor_settings_bmp_filter_color)
                .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white))
                .setVisibleIf(this::isFilterColorVisible));

        // Blur runs from 0 to 200 with a step of 5, which is wider than the 0–100 range of the
        // amount and dim items.
        items.add(new NumberItem(this, "background_blur")
                .setTitle(R.string.editor_settings_bmp_blur)
                .setIcon(CommunityMaterial.Icon.cmd_blur)
                .setMinValue(0)
                .setMaxValue(200)
                .setStep(5)
                .setVisibleIf(this::isBlurVisible));

        // Dim uses the same AnglePrefItem type and 0–100 range as the filter amount item.
        items.add(new AnglePrefItem(this, "background_dim")
                .setTitle(R.string.editor_settings_bmp_dim)
                .setIcon(CommunityMaterial.Icon.cmd_lightbulb_outline)
                .setMinValue(0)
                .setMaxValue(100)
                .setVisibleIf(this::isDimVisible));

        return items;
    }

}
