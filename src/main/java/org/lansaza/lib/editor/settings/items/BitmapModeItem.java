/*
 * Row that opens a bitmap picker. The chosen BitmapMode is kept on the item and pushed to the
 * BitmapPickerPref each time the row is bound, so a call to setBitmapMode takes effect on the next
 * bind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BitmapPickerPref;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.utils.RequestCodes;

public class BitmapModeItem extends PrefItem<BitmapModeItem,BitmapPickerPref> {
    /**
     * Allocated once when the class loads, so every BitmapModeItem shares this one view type.
     */
    private static final int typeId = RequestCodes.next();

    private BitmapMode bitmapMode = BitmapMode.BITMAP;

    public BitmapModeItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        setClickable(true);
        setValueVisible(true);
    }

    public BitmapModeItem setBitmapMode(BitmapMode bitmapMode) {
        this.bitmapMode = bitmapMode;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public BitmapPickerPref createPrefView() {
        return createPrefBuilder().createBitmapPicker(getKey());
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((BitmapPickerPref) holder
            .getPrefView())
            .setBitmapMode(bitmapMode);
    }
}
