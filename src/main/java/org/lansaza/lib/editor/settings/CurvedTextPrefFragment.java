/*
 * Builds the settings rows for a curved-text layer, each stored under a key starting with "text_".
 * The rows cover the expression, font family, size, mode, filter, angle, rotation, ratio and skew.
 * The stored CurvedTextMode from the text_mode row decides, through two predicates, whether the
 * width and spacing rows are visible.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.InfoItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.TextFilter;

public class CurvedTextPrefFragment extends StaticRListPrefFragment {

    /**
     * Visibility predicate for the text width row: true when the current text_mode reports a
     * width.
     */
    private boolean isWidthEnabled(PrefItem prefItem) {
        CurvedTextMode mode = getEnumPref(CurvedTextMode.class, "text_mode");
        return mode.hasWidth();
    }

    /**
     * Visibility predicate for the spacing row: true when the current text_mode reports spacing. A
     * mode can enable one, both or neither of these rows.
     */
    private boolean isSpacingEnabled(PrefItem prefItem) {
        CurvedTextMode mode = getEnumPref(CurvedTextMode.class, "text_mode");
        return mode.hasSpacing();
    }

    @Override
    @Nullable
    protected String getKeyFilter() {
        // Key prefix handed to the base class, matching every key used below.
        return "text_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new TextPrefItem(this, "text_expression")
                .setTitle(R.string.editor_settings_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_list_numbers));
        // The font family is shown as an InfoItem rather than an editable list or number row.
        items.add(new InfoItem(this, "text_family")
                .setTitle(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font));
        // Font height is limited to 1 through 720 and stepped by 20.
        items.add(new NumberItem(this, "text_size")
                .setTitle(R.string.editor_settings_font_height)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(720)
                .setStep(20));

        // Selecting a mode here re-evaluates isWidthEnabled and isSpacingEnabled for the width and
        // spacing rows.
        items.add(new EnumListItem(this, "text_mode")
                .setTitle(R.string.editor_settings_font_mode)
                .setIcon(CommunityMaterial.Icon.cmd_sort)
                .setEnumClass(CurvedTextMode.class));

        // The filter is listed from TextFilter but marked read-only, so it displays a value
        // without offering a choice.
        items.add(new EnumListItem(this, "text_filter")
                .setTitle(R.string.editor_settings_font_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(TextFilter.class)
                .setReadOnly());

        // The angle may be negative, from -360 to 360 in steps of 15, allowing the curve to bend
        // either way.
        items.add(new NumberItem(this, "text_angle")
                .setTitle(R.string.editor_settings_shape_angle)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setMinValue(-360)
                .setMaxValue(360)
                .setStep(15));
        // Width runs from 1 to 1000 in steps of 25 and is hidden for modes without a width.
        items.add(new NumberItem(this, "text_width")
                .setTitle(R.string.editor_settings_font_text_width)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(1000)
                .setStep(25)
                .setVisibleIf(this::isWidthEnabled));
        // Spacing may be negative, from -1000 to 1000 in steps of 5, and is hidden for modes
        // without spacing.
        items.add(new NumberItem(this, "text_spacing")
                .setTitle(R.string.editor_settings_font_text_spacing)
                .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                .setMinValue(-1000)
                .setMaxValue(1000)
                .setStep(5)
                .setVisibleIf(this::isSpacingEnabled));

        // Rotation rows come from the shared helper, without the flip variant used by the bitmap
        // settings.
        addRotateItems(items, "text_rotate_mode", "text_rotate_offset", "text_rotate_radius");
        // Ratio is limited to -80 through 80 in steps of 5.
        items.add(new NumberItem(this, "text_ratio")
                .setTitle(R.string.editor_settings_shape_ratio)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setMinValue(-80)
                .setMaxValue(80)
                .setStep(5));
        // Skew runs from -1000 to 1000 in steps of 25.
        items.add(new NumberItem(this, "text_skew")
                .setTitle(R.string.editor_settings_shape_skew)
                .setIcon(CommunityMaterial.Icon.cmd_format_italic)
                .setMinValue(-1000)
                .setMaxValue(1000)
                .setStep(25));
        return items;
    }
}
