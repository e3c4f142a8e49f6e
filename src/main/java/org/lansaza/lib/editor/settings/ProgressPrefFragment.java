/*
 * Builds the settings list for a progress value: a progress choice, its bounds and current level,
 * a display mode, a count, and the shared rotation entries. The min, max, level and count entries
 * are shown only while the selected progress option reports itself as custom. Each of these four
 * entries uses its own predicate passed to setVisibleIf. The level entry's allowed range is read
 * from the stored min and max when the list is created. onRenderValueChanged refreshes that range
 * whenever either bound changes, so the level picker always offers the current bounds.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressMode;

public class ProgressPrefFragment extends StaticRListPrefFragment {

    /**
     * Visibility predicate for the min entry. The item argument is not consulted; like the three
     * predicates below, it reads only the stored progress_progress choice.
     */
    private boolean isMinCustom(PrefItem item) {
        return this.getEnumPref(Progress.class, "progress_progress").isCustom();
    }

    private boolean isMaxCustom(PrefItem item) {
        return this.getEnumPref(Progress.class, "progress_progress").isCustom();
    }

    private boolean isLevelCustom(PrefItem item) {
        return this.getEnumPref(Progress.class, "progress_progress").isCustom();
    }

    private boolean isCountCustom(PrefItem item) {
        return this.getEnumPref(Progress.class, "progress_progress").isCustom();
    }

    @Override
    protected @Nullable
    String getKeyFilter() {
        // Prefix shared by every key this fragment creates, including the three rotation keys.
        return "progress_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "progress_progress")
                .setTitle(R.string.editor_settings_progress_progress)
                .setIcon(CommunityMaterial.Icon.cmd_barcode)
                .setEnumClass(Progress.class));

        items.add(new NumberItem(this, "progress_min")
                .setTitle(R.string.editor_settings_progress_min)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_left)
                .setVisibleIf(this::isMinCustom));

        items.add(new NumberItem(this, "progress_max")
                .setTitle(R.string.editor_settings_progress_max)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_right)
                .setVisibleIf(this::isMaxCustom));

        // The stored bounds are floats, and the cast truncates them toward zero, so a min of 0.9
        // and a max of 99.7 give a level range of 0 to 99.
        items.add(new NumberItem(this, "progress_level")
                .setTitle(R.string.editor_settings_progress_level)
                .setIcon(CommunityMaterial.Icon.cmd_stairs)
                .setMinValue((int) getFloatPref("progress_min"))
                .setMaxValue((int) getFloatPref("progress_max"))
                .setVisibleIf(this::isLevelCustom));

        items.add(new EnumListItem(this, "progress_mode")
                .setTitle(R.string.editor_settings_progress_mode)
                .setIcon(CommunityMaterial.Icon.cmd_chart_arc)
                .setEnumClass(ProgressMode.class));

        // The count is limited to 5–100 and moves in steps of 10. It shares the custom-only
        // visibility rule with the bounds and level.
        items.add(new NumberItem(this, "progress_count")
                .setTitle(R.string.editor_settings_progress_count)
                .setIcon(CommunityMaterial.Icon.cmd_counter)
                .setMinValue(5)
                .setMaxValue(100)
                .setStep(10)
                .setVisibleIf(this::isCountCustom));

        // Appends the rotation mode, offset and radius entries under progress_ keys, after the
        // entries above.
        addRotateItems(items, "progress_rotate_mode", "progress_rotate_offset", "progress_rotate_radius");

        return items;
    }


    @Override
    public void onRenderValueChanged(@NonNull String key) {
        // Keep the level bounds in sync with the min and max values
        if ("progress_min".equals(key) || "progress_max".equals(key)) {
            // Changes to other keys, including progress_level itself, leave the bounds untouched.
            // The lookup may yield null, in which case nothing is updated.
            NumberItem levelItem = (NumberItem) findItem("progress_level");
            if (levelItem != null) {
                levelItem.setMinValue((int) getFloatPref("progress_min"))
                        .setMaxValue((int) getFloatPref("progress_max"));
                // refreshItem is called after both bounds are set, so the row is refreshed once
                // with the new range.
                refreshItem(levelItem);
            }
        }
    }
}
