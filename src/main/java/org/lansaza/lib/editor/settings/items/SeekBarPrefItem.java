package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.SeekBarPrefView;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * A seekbar item.
 */
public class SeekBarPrefItem extends BasePrefItem<SeekBarPrefItem, SeekBarPrefView> {

    /**
     * Taken once when the class loads and shared by every seekbar item.
     */
    private final static int viewType = RequestCodes.next();

    /**
     * The defaults span the whole int range until the setters narrow it. Nothing checks that min
     * <= max.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public SeekBarPrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setClickable(true);
        setValueVisible(true);
    }

    @NonNull
    @Override
    public SeekBarPrefView createPrefView() {
        return createPrefBuilder().createSeekBar(this.getKey());
    }

    @Override
    protected void onBindPrefView(PrefViewHolder holder, List<Object> payloads) {
        SeekBarPrefView seek = (SeekBarPrefView) holder.getPrefView();
        // Bounds are applied again on every full bind because views are recycled between items.
        seek.setMinValue(minValue).setMaxValue(maxValue);
    }

    public SeekBarPrefItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public SeekBarPrefItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    @Override
    public int getType() {
        return viewType;
    }
}
