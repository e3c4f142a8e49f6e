/*
 * Settings list item for a NumberPreference with a minimum, a maximum and a digit count, set
 * through chaining setters. Each bind pushes all three onto the holder's preference in the order
 * minimum, maximum, digits. The constructor makes the item draggable and sortable.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class NumberPreferenceItem extends PreferenceItem<NumberPreferenceItem, NumberPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Unset bounds span the full int range, from -2147483648 to 2147483647.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * The digit count is 20 until setDigits is called.
     */
    private int digits = 20;

    public NumberPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setDraggable(true);
        setSortable(true);
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((NumberPreference) vh.getPreference())
                .setMinValue(minValue)
                .setMaxValue(maxValue)
                .setDigits(digits);
    }

    public NumberPreferenceItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    /**
     * The setters make no checks, so the values reach the preference exactly as given.
     */
    public NumberPreferenceItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public NumberPreferenceItem setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public NumberPreference createPreference() {
        return createFactory().createNumber(getKey());
    }
}
