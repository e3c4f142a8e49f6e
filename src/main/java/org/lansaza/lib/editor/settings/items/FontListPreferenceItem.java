/*
 * Settings list item for a FontListPreference built by the factory from the item's key. The
 * constructor marks it draggable, and it has no bind step of its own.
 */
package org.lansaza.lib.editor.settings.items;

import org.lansaza.lib.editor.preference.FontListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

public class FontListPreferenceItem extends PreferenceItem<FontListPreferenceItem, FontListPreference> {

    /**
     * One value per class, read at class initialization.
     */
    private static final int typeId = UniqueStaticID.nextId();

    public FontListPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setDraggable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }


    @Override
    public FontListPreference createPreference() {
        return createFactory().createFontList(getKey());
    }
}
