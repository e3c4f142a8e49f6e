/*
 * A clickable row backed by a basic preference view built by the factory; it adds nothing to
 * binding beyond what the base item applies.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.BasicPrefView;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * A basic preference item
 */
public class BasicPrefItem extends PrefItem<BasicPrefItem, BasicPrefView> {

    /**
     * Shared by all instances and returned from getType as this row kind's view type.
     */
    private final static int viewType = RequestCodes.next();


    public BasicPrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setClickable(true);
    }

    @NonNull
    @Override
    public BasicPrefView createPrefView() {
        return createPrefBuilder().createBasic(this.getKey());
    }

    @Override
    public int getType() {
        return viewType;
    }

}
