/*
 * Shows a draggable, selectable settings row keyed by the given key, backed by a ColorPreference
 * created under that same key.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.ColorPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class SimpleSettingItem extends PrefItem<SimpleSettingItem, ColorPreference> {

    /**
     * Taken once when the class is initialized, so all SimpleSettingItem rows share one view type
     * id.
     */
    private final static int typeId = IdGenerator.nextId();

    public SimpleSettingItem(@NonNull BaseRListPrefFragment prefFragment, @NonNull String key) {
        super(prefFragment, key);
        withIsDraggable(true);
        withSelectable(true);
    }

    @NonNull
    @Override
    public ColorPreference createPrefView() {
        return createPrefBuilder().addColorPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }


}
