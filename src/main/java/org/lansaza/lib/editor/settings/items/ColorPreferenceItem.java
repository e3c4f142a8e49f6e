/*
 * Settings list item for a ColorPreference created by the factory under the item's key. It adds no
 * bind step of its own, and the constructor marks it sortable and draggable.
 */
package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.ColorPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class ColorPreferenceItem extends PreferenceItem<ColorPreferenceItem, ColorPreference> {

    /**
     * Taken once per class at initialization and returned by getType.
     */
    private static final int typeId = UniqueStaticID.nextId();

    public ColorPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setSortable(true);
        setDraggable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public ColorPreference createPreference() {
        return createFactory().createColor(getKey());
    }
}
