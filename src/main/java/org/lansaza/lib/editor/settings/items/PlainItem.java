/*
 * Row that builds an IconPackPreference for its key and adds nothing else. It has no bind override
 * and sets neither clicks nor value visibility, so the PrefItem defaults apply.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.IconPackPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class PlainItem extends PrefItem<PlainItem,IconPackPreference> {
    /**
     * One shared view type for all PlainItems, drawn once from RequestCodes.next().
     */
    private static final int typeId = RequestCodes.next();

    public PlainItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public IconPackPreference createPrefView() {
        return createPrefBuilder().addIconPackPreference(getKey());
    }

}
