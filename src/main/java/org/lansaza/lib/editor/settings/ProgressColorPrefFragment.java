package org.lansaza.lib.editor.settings;

import androidx.annotation.r0_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.AppResourceIds;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.ExtrasPrefItem;
import org.lansaza.lib.editor.settings.items.ToggleItem;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;

/**
 * Edits progress colors. Every key starts with the "color_" prefix.
 */
public class ProgressColorPrefFragment extends StaticRListPrefFragment {
    @Override
    @r0_2
    protected String getPrefix() {
        return "color_";
    }

    @Override
    protected List<PrefItem> createItems() {
        ArrayList<PrefItem> items = new ArrayList<>();

        // The ProgressColorMode chosen here controls whether the foreground, gradient and
        // multi-color items are visible.
        items.add(new EnumListItem(this, "color_color")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_progress_mode)
                .setIcon(CommunityMaterial.a_2.cmd_invert_colors)
                .setEnumClass(ProgressColorMode.class));


        items.add(new ToggleItem(this, "color_fgcolor")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_paint_fgcolor)
                .setIcon(CommunityMaterial.a_2.cmd_palette)
                .setVisibilityRule((item) -> isFgColorVisible(item)));

        // The background color has no visibility rule, so it is always listed.
        items.add(new ToggleItem(this, "color_bgcolor")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_paint_bgcolor)
                .setIcon(CommunityMaterial.a_2.cmd_format_color_fill));

        items.add(new ToggleItem(this, "color_tcolor")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_paint_gcolor)
                .setIcon(CommunityMaterial.a_2.cmd_palette_advanced)
                .setVisibilityRule((item) -> isGradientColorVisible(item)));

        items.add(new ExtrasPrefItem(this, "color_mcolor")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_paint_mcolor)
                .setIcon(CommunityMaterial.a_2.cmd_gradient)
                .setTip(AppResourceIds.StringIds.editor_settings_paint_mcolor_tip)
                .setVisibilityRule((item) -> isMultiColorVisible(item)));

        // This is the same condition as PaintPrefFragment.isModeVisible. Here it is checked once
        // when the items are built, not on each visibility refresh.
        if (ApiUtils.getConfig().hasUniqueBitmap() || !isOnRoot()) {
            items.add(new EnumListItem(this, "color_mode")
                    .setSummaryResource(AppResourceIds.StringIds.editor_settings_paint_mode)
                    .setIcon(CommunityMaterial.a_2.cmd_image_filter_black_white)
                    .setEnumClass(PaintMode.class));
        }

        return items;
    }

    private boolean isFgColorVisible(PrefItem item) {
        return getEnum(ProgressColorMode.class, "color_color").hasFGColor();
    }

    private boolean isGradientColorVisible(PrefItem item) {
        return getEnum(ProgressColorMode.class, "color_color").hasGradientColor();
    }

    private boolean isMultiColorVisible(PrefItem item) {
        return getEnum(ProgressColorMode.class, "color_color").hasMultiColor();
    }

}
