/*
 * Lists the "position_" options of the edited module. The anchor item and the two offset items are
 * added only when the module supports gravity or offsets; with a null module only the four padding
 * items remain. Padding is always shown below the root. On the root, a padding side is shown only
 * while its stored value is above 0.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.AnchorMode;

/**
 * Fragment that allows users to edit the Position properties
 */
public class PositionPrefFragment extends StaticRListPrefFragment {

    @Override
    @Nullable
    public String getKeyFilter() {
        // Only "position_" keys belong to this fragment.
        return "position_";
    }

    @Override
    protected List<PrefItem> createItems() {

        ArrayList<PrefItem> items = new ArrayList<>();

        // The anchor is listed only for modules that report gravity support.
        if (getModule() != null && getModule().hasGravity()) {
            items.add(new EnumListItem(this, "position_anchor")
                    .setTitle(R.string.editor_settings_anchor)
                    .setIcon(CommunityMaterial.Icon.cmd_magnet)
                    .setEnumClass(AnchorMode.class));
        }

        if (getModule() != null && getModule().hasOffset()) {
            // Unlike the mass edit fields, these offsets are set with no explicit range or step.
            items.add(new NumberItem(this, "position_offset_x")
                    .setTitle(R.string.editor_settings_offset_x)
                    .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical));
            items.add(new NumberItem(this, "position_offset_y")
                    .setTitle(R.string.editor_settings_offset_y)
                    .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal));
        }

        // Padding runs from 0 to 9999 in steps of 25.
        items.add(new NumberItem(this, "position_padding_left")
                .setTitle(R.string.editor_settings_padding_left)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_left)
                .setMinValue(0)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf((item) -> isPaddingLeftVisible(item)));

        items.add(new NumberItem(this, "position_padding_right")
                .setTitle(R.string.editor_settings_padding_right)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_right)
                .setMinValue(0)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf((item) -> isPaddingRightVisible(item)));

        items.add(new NumberItem(this, "position_padding_top")
                .setTitle(R.string.editor_settings_padding_top)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_up)
                .setMinValue(0)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf((item) -> isPaddingTopVisible(item)));

        items.add(new NumberItem(this, "position_padding_bottom")
                .setTitle(R.string.editor_settings_padding_bottom)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_down)
                .setMinValue(0)
                .setMaxValue(9999)
                .setStep(25)
                .setVisibleIf((item) -> isPaddingBottomVisible(item)));

        return items;
    }

    private boolean isPaddingLeftVisible(PrefItem item) {
        // On the root, left padding stays hidden until it holds a value above 0. Off the root it
        // is always shown.
        return !isOnRoot() || getFloatPref("position_padding_left") > 0;
    }

    private boolean isPaddingRightVisible(PrefItem item) {
        // Same rule for the right side.
        return !isOnRoot() || getFloatPref("position_padding_right") > 0;
    }

    private boolean isPaddingTopVisible(PrefItem item) {
        // Same rule for the top side.
        return !isOnRoot() || getFloatPref("position_padding_top") > 0;
    }

    private boolean isPaddingBottomVisible(PrefItem item) {
        // Same rule for the bottom side.
        return !isOnRoot() || getFloatPref("position_padding_bottom") > 0;
    }


}
