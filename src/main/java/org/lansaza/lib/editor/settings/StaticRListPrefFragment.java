/*
 * Base for settings lists whose rows a subclass builds in createItems, with a subclass-declared
 * key filter. It adds a shared helper that appends the rotation mode, offset and optional radius
 * rows. The offset and radius rows decide their visibility from the current rotation mode read
 * through getEnumPref, so a subclass that reads values from somewhere else changes what those
 * checks see. Global support is on unless a subclass turns it off.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.Rotate;

public abstract class StaticRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected abstract @Nullable String getKeyFilter();

    @Override
    protected abstract List<PrefItem> createItems();

    @Override
    protected boolean supportsGlobal() {
        return true;
    }

    /**
     * Shorthand that passes false for flips, so every rotation mode entry stays enabled.
     */
    protected final void  addRotateItems(@NonNull List<PrefItem> items, @NonNull String rotateModeKey, @NonNull String rotateOffsetKey, @NonNull String rotateRadiusKey) {
        addRotateItemsWithFlips(items, rotateModeKey, rotateOffsetKey, rotateRadiusKey, false);
    }

    protected final void  addRotateItemsWithFlips(@NonNull List<PrefItem> items, @NonNull String rotateModeKey, @NonNull String rotateOffsetKey, @NonNull String rotateRadiusKey, boolean flips) {
        EnumListItem rotateModeItem = new EnumListItem(this, rotateModeKey)
                .setTitle(R.string.editor_settings_rotate_mode)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                .setEnumClass(Rotate.class);
        // When set, the flip modes are not offered
        if (flips) {
            rotateModeItem
                    .setEntryEnabled(Rotate.FLIP_X, false)
                    .setEntryEnabled(Rotate.FLIP_Y, false);
        }
        items.add(rotateModeItem);

        // The offset is a whole-degree angle from 0 to 359, and the row shows only while the
        // chosen mode reports an offset.
        items.add(new AnglePrefItem(this, rotateOffsetKey)
                .setTitle(R.string.editor_settings_rotate_offset)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                .setMinValue(0)
                .setMaxValue(359)
                .setVisibleIf(item -> hasRotateOffset(rotateModeKey, item))
        );

        // The radius row is added only by subclasses that override supportsRotateRadius. It ranges
        // from -720 to 720 in steps of 20, for example 0, 20, 40.
        if (supportsRotateRadius()) {
            items.add(new NumberItem(this, rotateRadiusKey)
                    .setTitle(R.string.editor_settings_rotate_radius)
                    .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                    .setMinValue(-720)
                    .setMaxValue(720)
                    .setStep(20)
                    .setVisibleIf(item -> hasRotateRadiusOffset(rotateModeKey, item))
            );
        }
    }

    /**
     * Whether the rotation radius row is added; off unless a list overrides it.
     */
    protected boolean supportsRotateRadius() {
        return false;
    }

    private boolean hasRotateOffset(String modeKey, PrefItem item) {
        Rotate rotate = getEnumPref(Rotate.class, modeKey);
        return rotate.hasOffset();
    }

    /**
     * This runs the same hasOffset test as the offset row, so the radius row shows exactly when
     * the offset row does.
     */
    private boolean hasRotateRadiusOffset(String modeKey, PrefItem item) {
        Rotate rotate = getEnumPref(Rotate.class, modeKey);
        return rotate.hasOffset();
    }

}
