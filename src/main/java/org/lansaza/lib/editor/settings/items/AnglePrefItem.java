/*
 * A list row that edits a whole number within a range, shown through a NumberPreference. The
 * minimum and maximum are set by chained calls and stored on the item, then copied onto the view
 * on each full bind, so a reused view always picks up this item's range.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * A seekbar item.
 */
public class AnglePrefItem extends PrefItem<AnglePrefItem, NumberPreference> {

    /**
     * Taken once when the class loads and shared by every instance; getType returns it as the
     * adapter view type for this row kind.
     */
    private final static int viewType = RequestCodes.next();

    /**
     * With neither setter called, the range spans every int value.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public AnglePrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setClickable(true);
        setValueVisible(true);
    }

    @NonNull
    @Override
    public NumberPreference createPrefView() {
        return createPrefBuilder().addNumberPreference(this.getKey());
    }

    @Override
    protected void onBindPrefView(PrefViewHolder holder, List<Object> payloads) {
        NumberPreference seek = (NumberPreference) holder.getPrefView();
        // Runs only on a full bind, so a value-changed payload keeps the range already on the
        // view.
        seek.setMinValue(minValue).setMaxValue(maxValue);
    }

    /**
     * Both setters only store the bound, which reaches the view at the next full bind; nothing
     * here checks that the minimum stays at or below the maximum.
     */
    public AnglePrefItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public AnglePrefItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    @Override
    public int getType() {
        return viewType;
    }
}
