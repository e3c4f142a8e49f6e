/*
 * Plain check-box row that builds a CheckPreference for its key, shows the value, and adds no
 * binding of its own.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.CheckPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class CheckItem extends PrefItem<CheckItem,CheckPreference> {
    /**
     * One view type per class, taken from the shared counter when the class loads.
     */
    private static final int typeId = RequestCodes.next();

    public CheckItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        setValueVisible(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public CheckPreference createPrefView() {
        return createPrefBuilder().addCheckPreference(getKey());
    }

}
