/*
 * Converts between a bitmask of formula-editor display options and the indices of a three-item
 * multi-choice list, and maps the mask to text style resources. Index 0 is monospace, index 1 is
 * small font and index 2 is hide toolbar, in the same order as the labels. One constructor takes a
 * stored int mask, and the other builds the mask from chosen indices. getFlags hands the mask back
 * for storage, and getSelectedIds recovers the indices to pre-check the list.
 */
package org.lansaza.lib.editor.expression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;

public class EditorOptions {
    private static final int FLAG_MONOSPACE = 0x02;
    private static final int FLAG_SMALL = 0x08;
    private static final int FLAG_HIDE_TOOLBAR = 0x10;

    /**
     * The position of each label here is the index that getSelectedIds returns and that the
     * Integer[] constructor reads, so this order must stay in step with both.
     */
    private static final int[] OPTION_LABEL_IDS = new int[]{
            R.string.settings_formula_monospace,
            R.string.settings_formula_small_font,
            R.string.settings_formula_hide_toolbar};

    private final int flags;

    public EditorOptions(int flags) {
        this.flags = flags;
    }

    private boolean hasFlag(int flag) {
        // A flag counts only when every one of its bits is set, so a zero mask or a zero flag is
        // false.
        return flags != 0 && flag != 0 && (flags & flag) == flag;
    }

    static String[] getOptionLabels(@NonNull Context context) {
        String[] labels = new String[OPTION_LABEL_IDS.length];
        for (int i = 0; i < OPTION_LABEL_IDS.length; i++) {
            labels[i] = context.getString(OPTION_LABEL_IDS[i]);
        }
        return labels;
    }

    @StyleRes
    int getThemeResId() {
        // Example: a mask of 0x0A has the monospace and small bits, so this returns the
        // Monospace_Small style.
        if (hasFlag(FLAG_MONOSPACE)) {
            return hasFlag(FLAG_SMALL) ? R.style.AppTheme_Text_Edit_Formula_Monospace_Small : R.style.AppTheme_Text_Edit_Formula_Monospace_Medium;
        } else {
            return hasFlag(FLAG_SMALL) ? R.style.AppTheme_Text_Edit_Formula_Small : R.style.AppTheme_Text_Edit_Formula_Medium;
        }
    }

    int getFlags() {
        return flags;
    }

    @StyleRes
    int getPreviewThemeResId() {
        return hasFlag(FLAG_SMALL) ? R.style.AppTheme_Text_Edit_Formula_Preview_Small : R.style.AppTheme_Text_Edit_Formula_Preview_Medium;
    }

    /**
     * Only the three known bits are reported. Other bits kept by the int constructor stay in
     * getFlags but produce no index; for 0x12 the result is [0, 2].
     */
    Integer[] getSelectedIds() {
        List<Integer> ids = new ArrayList<>();
        if (hasFlag(FLAG_MONOSPACE)) ids.add(0);
        if (hasFlag(FLAG_SMALL)) ids.add(1);
        if (hasFlag(FLAG_HIDE_TOOLBAR)) ids.add(2);
        return ids.toArray(new Integer[0]);
    }

    boolean hasHideToolbar() {
        return hasFlag(FLAG_HIDE_TOOLBAR);
    }

    /**
     * Indices other than 0–2 are ignored, and a null array gives a mask of 0. The elements must be
     * non-null, because the switch unboxes each one.
     */
    EditorOptions(@Nullable Integer[] selected) {
        int flags = 0;
        if (selected != null) {
            for (Integer which : selected) {
                switch (which) {
                    case 0:
                        flags |= FLAG_MONOSPACE;
                        break;
                    case 1:
                        flags |= FLAG_SMALL;
                        break;
                    case 2:
                        flags |= FLAG_HIDE_TOOLBAR;
                        break;
                }
            }
        }
        this.flags = flags;
    }
}
