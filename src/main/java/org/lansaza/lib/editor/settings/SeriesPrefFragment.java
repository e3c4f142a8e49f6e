/*
 * Builds the settings list for a series of values: a series mode, a formula, a current-value text,
 * a count, a text filter and the shared rotation entries. The formula, current and count entries
 * share one rule: each is visible only while the series mode equals SeriesMode.CUSTOM, checked by
 * a separate predicate for each entry. The mode, filter and rotation entries are always shown.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.TextFilter;

public class SeriesPrefFragment extends StaticRListPrefFragment {

    /**
     * Ignores the item. All three predicates read only series_series, so switching the mode away
     * from CUSTOM hides all three entries together.
     */
    private boolean isFormulaEnabled(PrefItem item) {
        return this.getEnumPref(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    private boolean isCurrentEnabled(PrefItem item) {
        return this.getEnumPref(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    private boolean isSeriesCountEnabled(PrefItem item) {
        return this.getEnumPref(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    @Override
    protected @Nullable
    String getKeyFilter() {
        return "series_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "series_series")
                .setTitle(R.string.editor_settings_series_mode)
                .setIcon(CommunityMaterial.Icon.cmd_format_list_bulleted)
                .setEnumClass(SeriesMode.class));

        // The formula text is edited over several lines and passes the variable name "index" with
        // the number 1 to addVariable.
        items.add(new TextPrefItem(this, "series_formula")
                .setTitle(R.string.editor_settings_series_formula)
                .setIcon(CommunityMaterial.Icon.cmd_select_all)
                .addVariable("index", 1)
                .setMultiline()
                .setHintRes(R.string.editor_settings_series_formula_tip)
                .setVisibleIf(this::isFormulaEnabled));

        items.add(new TextPrefItem(this, "series_current")
                .setTitle(R.string.editor_settings_series_current)
                .setIcon(CommunityMaterial.Icon.cmd_tab_unselected)
                .setHintRes(R.string.editor_settings_series_current_tip)
                .setVisibleIf(this::isCurrentEnabled));

        // The count is limited to 5–100 with a step of 10.
        items.add(new NumberItem(this, "series_count")
                .setTitle(R.string.editor_settings_series_count)
                .setIcon(CommunityMaterial.Icon.cmd_ethernet)
                .setMinValue(5)
                .setMaxValue(100)
                .setStep(10)
                .setVisibleIf(this::isSeriesCountEnabled));

        // setMultiSelect lets the filter hold more than one TextFilter value at once.
        items.add(new EnumListItem(this, "series_filter")
                .setTitle(R.string.editor_settings_font_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(TextFilter.class)
                .setMultiSelect());

        // Rotation entries are appended after the filter under series_ keys, matching the prefix
        // returned by getKeyFilter.
        addRotateItems(items, "series_rotate_mode", "series_rotate_offset", "series_rotate_radius");

        return items;
    }

}
