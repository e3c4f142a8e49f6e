/*
 * Base for settings that pick one value from a list. It keeps parallel lists of display entries
 * and stored values, and opens a single-choice dialog preselected at the current value's index.
 * Picking an item stores the value at the chosen position unless the optional filter rejects that
 * position. The summary shows the entry paired with the stored value, and the first value serves
 * as the default.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import b.a.a.l;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListSettingItem extends SettingItem
        implements l.g_2 {

    /**
     * Parallel lists: entry i is the label for value i. Both setters enforce equal sizes.
     */
    private final ArrayList<String> entries = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();

    /**
     * When set, a position the filter rejects is ignored on selection, and the stored value stays
     * as it was.
     */
    private SelectionFilter filter = null;

    ListSettingItem(String key) {
        super(key);
    }

    public interface SelectionFilter {
        boolean accept(int pos);
    }

    /**
     * Lengths are checked before anything is cleared, so a mismatch throws and leaves the previous
     * lists intact.
     */
    ListSettingItem setEntriesAndValues(String[] titles, String[] values) {
        if (titles.length != values.length) {
            throw new RuntimeException("Entries and values size differs");
        }
        this.entries.clear();
        Collections.addAll(this.entries, titles);
        this.values.clear();
        Collections.addAll(this.values, values);
        return this;
    }

    @Override
    public boolean performAction(Context ctx) {
        String currentValue = getValue(ctx);
        // indexOf gives -1 when the stored value is not among the values, and that -1 is passed as
        // the preselected position.
        int currentValueIndex = this.values.indexOf(currentValue);
        l.a_2 def = new l.a_2(ctx);
        def.e(getTitle().a(ctx));
        def.a(this.entries);
        def.c(android.R.string.cancel);
        // This item receives the selection through its a(l, View, int, CharSequence) method below.
        def.a(currentValueIndex, this);
        def.b().show();
        return true;
    }

    public ListSettingItem setFilter(SelectionFilter filter) {
        this.filter = filter;
        return this;
    }

    ListSettingItem setEntriesAndValues(List<String> titles, List<String> values) {
        if (titles.size() != values.size()) {
            throw new RuntimeException("Entries and values size differs");
        }
        this.entries.clear();
        this.entries.addAll(titles);
        this.values.clear();
        this.values.addAll(values);
        return this;
    }

    @Override
    protected String getDefaultValue(Context ctx) {
        // Checks entries but reads values, which works because both lists always have the same
        // size.
        if (entries.size() > 0) {
            return this.values.get(0);
        }
        return super.getDefaultValue(ctx);
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        if (this.entries.size() > 0) {
            // An empty stored value shows the first entry, matching getDefaultValue.
            if (TextUtils.isEmpty(value)) {
                return entries.get(0);
            } else {
                for(int i=0; i<this.values.size(); i++) {
                    String currVal = this.values.get(i);
                    if (currVal.equals(value)) {
                        return this.entries.get(i);
                    }
                }
            }
        }
        // A value not in the list, or an empty list, falls through here, and the raw stored value
        // is shown.
        super.formatValue(ctx, value);
        return value;
    }

    @Override
    public boolean a(l dialog, View itemView, int which, CharSequence text) {
        if (this.filter == null || this.filter.accept(which)) {
            // which is the tapped position, e.g. tapping the third item stores values.get(2).
            setValue(itemView.getContext(), this.values.get(which));
        }
        return true;
    }
}
