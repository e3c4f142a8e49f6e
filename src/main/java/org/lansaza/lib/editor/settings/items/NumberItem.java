/*
 * Integer row whose bounds and fast step are set through chained setters and stored on the item.
 * createPrefView builds a NumberPreference for the key.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class NumberItem extends PrefItem<NumberItem,NumberPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * By default the full int range is allowed, with 20 as the fast step.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private int step = 20;

    public NumberItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setValueVisible(true);
        setClickable(true);
    }

    /**
     * Values are stored as given, with no check against the other bound. With both defaults the
     * view receives Integer.MIN_VALUE and Integer.MAX_VALUE.
     */
    public NumberItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public NumberItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    /**
     * Replaces the default fast step of 20, e.g. setStep(5) makes the next bind pass 5 to
     * setFastStep.
     */
    public NumberItem setStep(int step) {
        this.step = step;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public NumberPreference createPrefView() {
        return createPrefBuilder().addNumberPreference(getKey());
    }

    /**
     * Bounds and step are pushed on every bind, so setter calls made before a rebind reach the
     * view.
     */
    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((NumberPreference) holder
            .getPrefView())
            .setMinValue(minValue)
            .setMaxValue(maxValue)
            .setFastStep(step);
    }
}
