/*
 * Describes a list row holding a SwitchPreference that the shared factory creates for the item's
 * key. The constructor turns on dragging and sorting, and nothing beyond the base values is bound.
 */
package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.SwitchPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

public class SwitchPreferenceItem extends PreferenceItem<SwitchPreferenceItem, SwitchPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    public SwitchPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setDraggable(true);
        setSortable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public SwitchPreference createPreference() {
        return createFactory().createSwitchPreference(getKey());
    }

}
