/*
 * Settings list item for a FontIconPreference. It stores a font icon string and passes it to the
 * preference's setFontSet at each bind. The preference comes from the factory under the item's
 * key, and the item is made sortable but not draggable here.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.preference.FontIconPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class FontIconPreferenceItem extends PreferenceItem<FontIconPreferenceItem, FontIconPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    /**
     * Null until setFontIcon is called, and passed on as is.
     */
    private String fontIcon;

    public FontIconPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setSortable(true);
    }

    public FontIconPreferenceItem setFontIcon(String fontIcon) {
        this.fontIcon = fontIcon;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((FontIconPreference) vh.getPreference()).setFontSet(fontIcon);
    }

    @Override
    public FontIconPreference createPreference() {
        return createFactory().createFontIcon(getKey());
    }
}
