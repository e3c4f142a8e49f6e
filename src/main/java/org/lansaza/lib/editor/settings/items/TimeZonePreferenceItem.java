/*
 * Describes a list row holding a TimeZonePreference built for the item's key. The constructor
 * makes the value visible, and the view type id is taken once from RequestCodes.next() at class
 * initialization.
 */
package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.TimeZonePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class TimeZonePreferenceItem extends PrefItem<TimeZonePreferenceItem, TimeZonePreference> {

    private static final int typeId = RequestCodes.next();

    public TimeZonePreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setValueVisible(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public TimeZonePreference createPrefView() {
        return createPrefBuilder().addTimeZonePreference(getKey());
    }

}
