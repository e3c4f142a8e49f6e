/*
 * A clickable row that also shows its value, backed by a simple preference view from the factory;
 * all binding comes from the base item.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.SimplePrefView;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * A simple FastAdapter item for representing an arbitrary setting
 */
public class SimplePrefItem extends PrefItem<SimplePrefItem, SimplePrefView> {

    /**
     * Shared by all instances and returned from getType as this row kind's view type.
     */
    private final static int viewType = RequestCodes.next();

    public SimplePrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setValueVisible(true);
        setClickable(true);
    }

    @Override
    public int getType() {
        return viewType;
    }

    @NonNull
    @Override
    public SimplePrefView createPrefView() {
        return createPrefBuilder().createSimple(this.getKey());
    }

}
