package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.TimeZonePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

/**
 * Time zone item.
 */
public class TimeZonePreferenceItem extends PreferenceItem<TimeZonePreferenceItem, TimeZonePreference> {

    private static final int typeId = UniqueStaticID.nextId();

    public TimeZonePreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        // Sortable but not draggable, unlike the progress and switch items.
        setSortable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public TimeZonePreference createPreference() {
        return createFactory().createTimeZonePreference(getKey());
    }

}
