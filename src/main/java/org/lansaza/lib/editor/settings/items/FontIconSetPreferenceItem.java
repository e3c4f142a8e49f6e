/*
 * Settings list item for a FontIconSetPreference created by the factory under the item's key. It
 * keeps no state beyond the class-wide type id and adds no bind step.
 */
package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.FontIconSetPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class FontIconSetPreferenceItem extends PreferenceItem<FontIconSetPreferenceItem, FontIconSetPreference> {

    /**
     * Taken once at class initialization and returned by getType for every instance.
     */
    private static final int typeId = UniqueStaticID.nextId();

    public FontIconSetPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
    }

    @Override
    public int getType() {
        return typeId;
    }


    @Override
    public FontIconSetPreference createPreference() {
        return createFactory().createFontIconSet(getKey());
    }
}
