/*
 * Describes a list row whose view is a ProgressPreference built by the shared factory under the
 * item's key. The base class binds the common values and then calls onBindPreference here, which
 * pushes the stored minimum and maximum. Both bounds default to the full int range until the
 * setters narrow them.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.preference.ProgressPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

/**
 * A preference item extending {@link PreferenceItem} for the {@link ProgressPreference} type.
 * See the base class for further details.
 */
public class ProgressPreferenceItem extends PreferenceItem<ProgressPreferenceItem, ProgressPreference> {

    /**
     * Assigned once at class initialization and returned by getType for every instance, so all
     * progress rows share one view type.
     */
    private static final int typeId = UniqueStaticID.nextId();

    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public ProgressPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setSortable(true);
        setDraggable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder holder, List<Object> payloads) {
        // Runs only on full binds, because the base class skips onBindPreference when the payloads
        // contain value_changed; new bounds show only after a full rebind.
        ProgressPreference preference = (ProgressPreference) holder.getPreference();
        preference.setMinValue(minValue).setMaxValue(maxValue);
    }

    public ProgressPreferenceItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public ProgressPreferenceItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    @Override
    public ProgressPreference createPreference() {
        return createFactory().createProgressPreference(getKey());
    }

}
