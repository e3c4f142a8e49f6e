/*
 * Builds the text settings list: expression, font family, sizing mode, dimension and line limits,
 * font size, alignment, filters and rotation, all under keys that begin with text_. The sizing
 * mode stored in text_size_type decides which of the width, height, line count and font size rows
 * show. Four predicate methods each reread that value when asked. The rotation rows come from the
 * shared helper using the text_rotate_ keys.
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
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;

public class TextPrefFragment extends StaticRListPrefFragment {

    @Override
    public @Nullable String getKeyFilter() {
        // This is the key prefix the list declares, and every key added in createItems begins with
        // it.
        return "text_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new TextPrefItem(this, "text_expression")
                .setTitle(R.string.editor_settings_text)
                .setIcon(CommunityMaterial.Icon.cmd_textbox)
                .setMultiline()
        );
        items.add(new InfoItem(this, "text_family")
                .setTitle(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font)
        );
        items.add(new EnumListItem(this, "text_size_type")
                .setTitle(R.string.editor_settings_font_size_type)
                .setIcon(CommunityMaterial.Icon.cmd_format_paragraph)
                .setEnumClass(FontSize.class)
        );
        // Width, height and font size share the same range, 1 to 10000, stepping by 20.
        items.add(new NumberItem(this, "text_width")
                .setTitle(R.string.editor_settings_font_text_width)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(20)
                .setVisibleIf(this::usesWidth)
        );
        items.add(new NumberItem(this, "text_height")
                .setTitle(R.string.editor_settings_font_text_height)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(20)
                .setVisibleIf(this::usesHeight)
        );
        // The line limit starts at 0, unlike the size rows, and steps by 5 up to 100.
        items.add(new NumberItem(this, "text_lines")
                .setTitle(R.string.editor_settings_font_text_lines)
                .setIcon(CommunityMaterial.Icon.cmd_sort_variant)
                .setMinValue(0)
                .setMaxValue(100)
                .setStep(5)
                .setVisibleIf(this::usesMaxLines)
        );
        items.add(new NumberItem(this, "text_size")
                .setTitle(R.string.editor_settings_font_height)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(20)
                .setVisibleIf(this::usesFixedSize)
        );
        items.add(new EnumListItem(this, "text_align")
                .setTitle(R.string.editor_settings_font_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_align_center)
                .setEnumClass(TextAlign.class)
        );
        // Filters are multi-select, so several TextFilter values can be chosen together.
        items.add(new EnumListItem(this, "text_filter")
                .setTitle(R.string.editor_settings_font_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(TextFilter.class)
                .setMultiSelect()
        );

        // This uses the variant without flips, so every rotation mode stays selectable. The radius
        // row is not added because this class keeps the default supportsRotateRadius of false.
        addRotateItems(items, "text_rotate_mode", "text_rotate_offset", "text_rotate_radius");

        return items;
    }

    /**
     * The item argument is unused, and visibility depends only on the stored sizing mode, as in
     * the three checks below.
     */
    private boolean usesWidth(PrefItem item) {
        FontSize fontSize = getEnumPref(FontSize.class, "text_size_type");
        return fontSize.hasWidth();
    }

    private boolean usesHeight(PrefItem item) {
        FontSize fontSize = getEnumPref(FontSize.class, "text_size_type");
        return fontSize.hasHeight();
    }

    private boolean usesMaxLines(PrefItem item) {
        FontSize fontSize = getEnumPref(FontSize.class, "text_size_type");
        return fontSize.hasMaxLines();
    }

    /**
     * The font size row uses a direct comparison: it shows for SINGLE_FONT_HEIGHT and FIXED_WIDTH
     * and hides for any other sizing mode.
     */
    private boolean usesFixedSize(PrefItem item) {
        FontSize fontSize = getEnumPref(FontSize.class, "text_size_type");
        return fontSize == FontSize.SINGLE_FONT_HEIGHT || fontSize == FontSize.FIXED_WIDTH;
    }


}
