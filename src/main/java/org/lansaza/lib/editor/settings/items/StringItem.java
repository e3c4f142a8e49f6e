/*
 * Row holding a string that is given to an IconPreference as its icon set on each bind. setValue
 * stores the string, and the next bind applies it.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.IconPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

public class StringItem extends PrefItem<StringItem,IconPreference> {
    private static final int typeId = RequestCodes.next();

    /**
     * Null until setValue is called, and bind passes it on unchanged.
     */
    private String value;

    public StringItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        // Clicks are turned on, but value visibility is left at the PrefItem default.
        setClickable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public IconPreference createPrefView() {
        return createPrefBuilder().addIconPreference(getKey());
    }

    public StringItem setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((IconPreference) holder
            .getPrefView())
            .setIconSet(value);
    }
}
