/*
 * Toggle row that builds a TogglePreference for its key, turns on clicks and value display, and
 * needs no bind step of its own.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.TogglePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class ToggleItem extends PrefItem<ToggleItem, TogglePreference> {
    /**
     * Drawn once per class from RequestCodes.next(), so all toggle rows share one view type.
     */
    private static final int typeId = RequestCodes.next();

    public ToggleItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        setClickable(true);
        setValueVisible(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public TogglePreference createPrefView() {
        return createPrefBuilder().createToggle(getKey());
    }

}
