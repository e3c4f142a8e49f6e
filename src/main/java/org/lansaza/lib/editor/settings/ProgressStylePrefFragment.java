/*
 * Builds the style settings list for a progress display: style, size, shape, width, height,
 * growth, alignment and rotation. Most entries depend on the progress_mode choice, which lies
 * outside this fragment's "style_" key prefix; some also combine it with the chosen style or
 * shape. That mode can change while the fragment is not listening. mLastMode remembers the mode
 * seen when listening last started, and setListening notifies a change for progress_mode when it
 * differs, so the dependent visibility predicates are re-evaluated. createItems clears mLastMode
 * so that a fresh list starts a new baseline.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;

public class ProgressStylePrefFragment extends StaticRListPrefFragment {

    /**
     * Mode recorded when listening last started. Null means no baseline yet, and the next
     * setListening(true) then only records the mode without notifying.
     */
    private ProgressMode mLastMode = null;

    private boolean isShapeEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode").hasShapes();
    }

    private boolean isCountEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode").hasCount();
    }

    /**
     * Height is shown if either the mode or the selected shape uses a height. For example, a mode
     * without a height but a shape with one still shows the entry.
     */
    private boolean isHeightEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode").hasHeight()
                || this.getEnumPref(ProgressShape.class, "style_shape").hasHeight();
    }

    private boolean isGrowEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode")
                .hasGrowth(this.getEnumPref(ProgressStyle.class, "style_style"));
    }

    /**
     * Same test as isGrowEnabled plus a nonzero grow value. With grow at 0 the alignment entry
     * stays hidden, even when growth applies.
     */
    private boolean isAlignEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode")
                .hasGrowth(this.getEnumPref(ProgressStyle.class, "style_style"))
                && this.getFloatPref("style_grow") != 0;
    }

    /**
     * Rotation appears when the mode draws shapes, or when the chosen shape itself supports
     * rotation.
     */
    private boolean isRotateEnabled(PrefItem item) {
        return this.getEnumPref(ProgressMode.class, "progress_mode").hasShapes()
                || this.getEnumPref(ProgressShape.class, "style_shape").hasRotation();
    }

    @Override
    protected @Nullable
    String getKeyFilter() {
        return "style_";
    }

    @Override
    protected List<PrefItem> createItems() {
        // Reset so the first setListening(true) after a rebuild records the current mode instead
        // of comparing it against one from an earlier list.
        mLastMode = null;
        List<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "style_style")
                .setTitle(R.string.editor_settings_style)
                .setIcon(CommunityMaterial.Icon.cmd_chart_arc)
                .setEnumClass(ProgressStyle.class));

        items.add(new NumberItem(this, "style_size")
                .setTitle(R.string.editor_settings_size)
                .setIcon(CommunityMaterial.Icon.cmd_chart_bubble)
                .setMinValue(1)
                .setMaxValue(2000)
                .setStep(20));

        items.add(new EnumListItem(this, "style_shape")
                .setTitle(R.string.editor_settings_progress_shape)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setEnumClass(ProgressShape.class)
                .setVisibleIf(this::isShapeEnabled));

        items.add(new NumberItem(this, "style_width")
                .setTitle(R.string.editor_settings_progress_width)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(5)
                .setVisibleIf(this::isCountEnabled));

        items.add(new NumberItem(this, "style_height")
                .setTitle(R.string.editor_settings_progress_height)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(5)
                .setVisibleIf(this::isHeightEnabled));

        // Only a step of 10 is set here; no min or max is given.
        items.add(new NumberItem(this, "style_grow")
                .setTitle(R.string.editor_settings_grow)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right)
                .setStep(10)
                .setVisibleIf(this::isGrowEnabled));

        items.add(new EnumListItem(this, "style_align")
                .setTitle(R.string.editor_settings_progress_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_indent_increase)
                .setEnumClass(ProgressAlign.class)
                .setVisibleIf(this::isAlignEnabled));

        items.add(new AnglePrefItem(this, "style_rotate")
                .setTitle(R.string.editor_settings_rotate)
                .setIcon(CommunityMaterial.Icon.cmd_format_rotate_90)
                .setMinValue(0)
                .setMaxValue(360)
                .setVisibleIf(this::isRotateEnabled));


        return items;
    }

    @Override
    protected void setListening(boolean listening) {
        // The superclass runs first, then the mode check. The check is skipped when listening
        // stops or when no render module is attached.
        super.setListening(listening);
        // Refresh items depending on the progress mode when it changed while not listening
        if (listening && this.getRenderModule() != null) {
            if (mLastMode == null) {
                mLastMode = this.getEnumPref(ProgressMode.class, "progress_mode");
            } else {
                ProgressMode current = this.getEnumPref(ProgressMode.class, "progress_mode");
                // Example: mode A is recorded, then changed to B on another screen. On return the
                // two differ, so progress_mode is notified and B becomes the new baseline. A later
                // resume with no change notifies nothing.
                if (mLastMode != current) {
                    this.notifyItemChangedByKey("progress_mode");
                    mLastMode = current;
                }
            }
        }
    }
}
