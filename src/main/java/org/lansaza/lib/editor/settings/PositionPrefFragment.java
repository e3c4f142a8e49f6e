package org.lansaza.lib.editor.settings;

import androidx.annotation.r0_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppResourceIds;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.AnchorMode;

/**
 * Fragment that allows users to edit the Position properties
 */
public class PositionPrefFragment extends StaticRListPrefFragment {

    @Override
    @r0_2
    public String getPrefix() {
        return "position_";
    }

    @Override
    protected List<PrefItem> createItems() {

        ArrayList<PrefItem> items = new ArrayList<>();

        // Without a module, neither anchor nor offsets are listed. The anchor appears only for
        // modules with gravity.
        if (getModule() != null && getModule().hasGravity()) {
            items.add(new EnumListItem(this, "position_anchor")
                    .setSummaryResource(AppResourceIds.StringIds.editor_settings_anchor)
                    .setIcon(CommunityMaterial.a_2.cmd_magnet)
                    .setEnumClass(AnchorMode.class));
        }

        // Unlike in mass edit, no range is set on these offsets.
        if (getModule() != null && getModule().hasOffset()) {
            items.add(new NumberItem(this, "position_offset_x")
                    .setSummaryResource(AppResourceIds.StringIds.editor_settings_offset_x)
                    .setIcon(CommunityMaterial.a_2.cmd_unfold_more_vertical));
            items.add(new NumberItem(this, "position_offset_y")
                    .setSummaryResource(AppResourceIds.StringIds.editor_settings_offset_y)
                    .setIcon(CommunityMaterial.a_2.cmd_unfold_more_horizontal));
        }

        // Padding runs from 0 to 9999 with a default of 25.
        items.add(new NumberItem(this, "position_padding_left")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_padding_left)
                .setIcon(CommunityMaterial.a_2.cmd_arrow_left)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule((item) -> isPaddingLeftVisible(item)));

        items.add(new NumberItem(this, "position_padding_right")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_padding_right)
                .setIcon(CommunityMaterial.a_2.cmd_arrow_right)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule((item) -> isPaddingRightVisible(item)));

        items.add(new NumberItem(this, "position_padding_top")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_padding_top)
                .setIcon(CommunityMaterial.a_2.cmd_arrow_up)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule((item) -> isPaddingTopVisible(item)));

        items.add(new NumberItem(this, "position_padding_bottom")
                .setSummaryResource(AppResourceIds.StringIds.editor_settings_padding_bottom)
                .setIcon(CommunityMaterial.a_2.cmd_arrow_down)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule((item) -> isPaddingBottomVisible(item)));

        return items;
    }

    private boolean isPaddingLeftVisible(PrefItem item) {
        // On the root, padding is shown only when it is already above 0, so setting it to 0 there
        // hides the field. Elsewhere it is always shown.
        return !isOnRoot() || getFloatValue("position_padding_left") > 0;
    }

    private boolean isPaddingRightVisible(PrefItem item) {
        return !isOnRoot() || getFloatValue("position_padding_right") > 0;
    }

    private boolean isPaddingTopVisible(PrefItem item) {
        return !isOnRoot() || getFloatValue("position_padding_top") > 0;
    }

    private boolean isPaddingBottomVisible(PrefItem item) {
        return !isOnRoot() || getFloatValue("position_padding_bottom") > 0;
    }


}
