/*
 * Builds the style settings for a series: style, spacing mode, item size and spacing, text size,
 * font family, text alignment, grow mode, grow amount and rotation. Only the size and spacing
 * entries have visibility predicates, and both are driven by the style_mode spacing choice; every
 * other entry is always listed. All keys start with the "style_" prefix that getKeyFilter returns.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.InfoItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;

public class SeriesStylePrefFragment extends StaticRListPrefFragment {

    /**
     * Shown when the chosen spacing mode reports a size. isSpacingEnabled applies the same pattern
     * with hasSpacing, so a mode may show either entry, both or neither.
     */
    private boolean isSizeEnabled(PrefItem item) {
        return this.getEnumPref(SeriesSpacingMode.class, "style_mode").hasSize();
    }

    private boolean isSpacingEnabled(PrefItem item) {
        return this.getEnumPref(SeriesSpacingMode.class, "style_mode").hasSpacing();
    }

    @Override
    protected @Nullable
    String getKeyFilter() {
        return "style_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "style_style")
                .setTitle(R.string.editor_settings_style)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setEnumClass(ProgressStyle.class));

        items.add(new EnumListItem(this, "style_mode")
                .setTitle(R.string.editor_settings_spacing_mode)
                .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                .setEnumClass(SeriesSpacingMode.class));

        items.add(new NumberItem(this, "style_size")
                .setTitle(R.string.editor_settings_size)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(2000)
                .setStep(20)
                .setVisibleIf(this::isSizeEnabled));

        // Spacing gets no explicit bounds or step here, unlike size.
        items.add(new NumberItem(this, "style_spacing")
                .setTitle(R.string.editor_settings_spacing)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setVisibleIf(this::isSpacingEnabled));

        // Text size uses the same 1–2000 range and step of 20 as the item size above.
        items.add(new NumberItem(this, "style_tsize")
                .setTitle(R.string.editor_settings_series_tsize)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(2000)
                .setStep(20));

        // Font family is an InfoItem, not an editable number or list entry like its neighbours.
        items.add(new InfoItem(this, "style_tfamily")
                .setTitle(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font));

        items.add(new EnumListItem(this, "style_align")
                .setTitle(R.string.editor_settings_font_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_indent_increase)
                .setEnumClass(TextAlign.class));

        items.add(new EnumListItem(this, "style_gmode")
                .setTitle(R.string.editor_settings_grow_mode)
                .setIcon(CommunityMaterial.Icon.cmd_decimal_increase)
                .setEnumClass(GrowMode.class));

        // The grow amount has neither bounds nor a step, whereas the progress style fragment gives
        // the same key a step of 10.
        items.add(new NumberItem(this, "style_grow")
                .setTitle(R.string.editor_settings_grow)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right));

        // Rotation is limited to 0–360 and is always visible here, with no predicate.
        items.add(new AnglePrefItem(this, "style_rotate")
                .setTitle(R.string.editor_settings_rotate)
                .setIcon(CommunityMaterial.Icon.cmd_format_rotate_90)
                .setMinValue(0)
                .setMaxValue(360));

        return items;
    }


}
