/*
 * List setting whose choices come from an enum. EnumHelper supplies the localized names shown as
 * entries and the enum names stored as values.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;

import org.lansaza.lib.utils.EnumHelper;

public class EnumListSettingItem extends ListSettingItem {

    public EnumListSettingItem(String key) {
        super(key);
    }

    public EnumListSettingItem setEntriesFromEnum(Context context, String enumName) {
        setEntriesAndValues(EnumHelper.getLocalizedNames(context, enumName), EnumHelper.getEnumNames(enumName));
        return this;
    }
}
