/*
 * Shows a selectable settings row keyed by the given key, backed by a FontPreference created under
 * that same key.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.FontPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class InfoItem extends PrefItem<InfoItem, FontPreference> {

    /**
     * Fetched once when the class is initialized, so every InfoItem reports the same view type.
     */
    private final static int typeId = IdGenerator.nextId();

    public InfoItem(@NonNull BaseRListPrefFragment prefFragment, @NonNull String key) {
        super(prefFragment, key);
        withSelectable(true);
    }

    @NonNull
    @Override
    public FontPreference createPrefView() {
        return createPrefBuilder().addFontPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }


}
