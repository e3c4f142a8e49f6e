/*
 * Settings list item that binds a BitmapPickerPreference and carries a BitmapMode, which is pushed
 * onto the holder's preference at each bind. The preference comes from the factory under the
 * item's key. The constructor marks the item sortable and draggable.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.preference.BitmapPickerPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class BitmapPickerPreferenceItem extends PreferenceItem<BitmapPickerPreferenceItem, BitmapPickerPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Defaults to BITMAP until setMode is called. A change takes effect on the next bind.
     */
    private BitmapMode mode = BitmapMode.BITMAP;

    public BitmapPickerPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setSortable(true);
        setDraggable(true);
    }

    public BitmapPickerPreferenceItem setMode(BitmapMode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((BitmapPickerPreference) vh.getPreference()).setBitmapMode(mode);
    }

    @Override
    public BitmapPickerPreference createPreference() {
        return createFactory().createBitmapPicker(getKey());
    }
}
