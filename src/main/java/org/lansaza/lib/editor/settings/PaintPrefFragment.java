/*
 * Lists the "paint_" options of a module: style, color, stroke width and paint mode. The stroke
 * item is shown only when the current style is STROKE. The mode item is shown when the
 * configuration reports a unique bitmap or when the edited module is not the root.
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
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;

/**
 * Fragment that allows users to edit Paint properties
 */
public class PaintPrefFragment extends StaticRListPrefFragment {

    @Nullable
    @Override
    public String getKeyFilter() {
        // Only "paint_" keys belong to this fragment.
        return "paint_";
    }

    @Override
    protected List<PrefItem> createItems() {
        ArrayList<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "paint_style")
                .setTitle(R.string.editor_settings_paint_style)
                .setIcon(CommunityMaterial.Icon.cmd_border_style)
                .setEnumClass(PaintStyle.class));


        items.add(new SimpleSettingItem(this, "paint_color")
                .setTitle(R.string.editor_settings_paint_color)
                .setIcon(CommunityMaterial.Icon.cmd_palette));

        // Stroke width can be 1 to 360.
        items.add(new AnglePrefItem(this, "paint_stroke")
                .setTitle(R.string.editor_settings_paint_stroke)
                .setIcon(CommunityMaterial.Icon.cmd_border_all)
                .setMinValue(1)
                .setMaxValue(360)
                .setVisibleIf((item) -> isStrokeVisible(item)));

        items.add(new EnumListItem(this, "paint_mode")
                .setTitle(R.string.editor_settings_paint_mode)
                .setIcon(CommunityMaterial.Icon.cmd_filter_outline)
                .setEnumClass(PaintMode.class)
                .setVisibleIf((item) -> isModeVisible(item)));

        return items;
    }

    private boolean isStrokeVisible(PrefItem item) {
        // Reads the stored PaintStyle on each check, so changing the style shows or hides the
        // stroke item.
        return getEnumPref(PaintStyle.class, "paint_style")
                == PaintStyle.STROKE;
    }

    private boolean isModeVisible(PrefItem item) {
        // Paint mode is always offered below the root. On the root it depends on the
        // configuration's unique-bitmap flag.
        return ApiUtils.getConfig().hasUniqueBitmap() || !isOnRoot();
    }

}
