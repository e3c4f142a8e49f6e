/*
 * Lists the "color_" options of a progress-style module: color mode, foreground, background,
 * gradient and multi color, and paint mode. The foreground, gradient and multi color items are
 * shown or hidden by flags of the selected ProgressColorMode, read again at each check. The
 * background item is always shown. The paint mode item is decided once, when createItems runs.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;

public class ProgressColorPrefFragment extends StaticRListPrefFragment {
    @Override
    @Nullable
    protected String getKeyFilter() {
        // Only "color_" keys belong to this fragment.
        return "color_";
    }

    @Override
    protected List<PrefItem> createItems() {
        ArrayList<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "color_color")
                .setTitle(R.string.editor_settings_progress_mode)
                .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                .setEnumClass(ProgressColorMode.class));


        items.add(new SimpleSettingItem(this, "color_fgcolor")
                .setTitle(R.string.editor_settings_paint_fgcolor)
                .setIcon(CommunityMaterial.Icon.cmd_palette)
                .setVisibleIf((item) -> isFgColorVisible(item)));

        // The background color has no visibility test, so it is shown in every color mode.
        items.add(new SimpleSettingItem(this, "color_bgcolor")
                .setTitle(R.string.editor_settings_paint_bgcolor)
                .setIcon(CommunityMaterial.Icon.cmd_format_color_fill));

        items.add(new SimpleSettingItem(this, "color_tcolor")
                .setTitle(R.string.editor_settings_paint_gcolor)
                .setIcon(CommunityMaterial.Icon.cmd_palette_advanced)
                .setVisibleIf((item) -> isGradientColorVisible(item)));

        // Multi color is entered as text, with a hint shown in the field.
        items.add(new TextPrefItem(this, "color_mcolor")
                .setTitle(R.string.editor_settings_paint_mcolor)
                .setIcon(CommunityMaterial.Icon.cmd_gradient)
                .setHintRes(R.string.editor_settings_paint_mcolor_tip)
                .setVisibleIf((item) -> isMultiColorVisible(item)));

        // Unlike PaintPrefFragment, which hides its mode item with a visibility test, this item is
        // added or left out only when the list is built.
        if (ApiUtils.getConfig().hasUniqueBitmap() || !isOnRoot()) {
            items.add(new EnumListItem(this, "color_mode")
                    .setTitle(R.string.editor_settings_paint_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                    .setEnumClass(PaintMode.class));
        }

        return items;
    }

    private boolean isFgColorVisible(PrefItem item) {
        // Each check reads the stored ProgressColorMode and returns its foreground flag.
        return getEnumPref(ProgressColorMode.class, "color_color").hasFGColor();
    }

    private boolean isGradientColorVisible(PrefItem item) {
        // Each check returns the gradient flag of the selected mode.
        return getEnumPref(ProgressColorMode.class, "color_color").hasGradientColor();
    }

    private boolean isMultiColorVisible(PrefItem item) {
        // Each check returns the multi-color flag of the selected mode.
        return getEnumPref(ProgressColorMode.class, "color_color").hasMultiColor();
    }

}
