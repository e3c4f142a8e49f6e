package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.TextPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * Row editing a text or formula; a click opens the formula editor.
 */
public class TextPrefItem extends PrefItem<TextPrefItem, TextPreference> {
    private static final int typeId = RequestCodes.next();

    private boolean multiline = false;

    public TextPrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setValueVisible(true);
        setClickable(true);
    }

    /**
     * Text that may span lines, with BBCode formatting.
     */
    public TextPrefItem setMultiline() {
        this.multiline = true;
        return this;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public TextPreference createPrefView() {
        return createPrefBuilder().addTextPreference(getKey());
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((TextPreference) holder.getPrefView()).setBbCodeEnabled(multiline);
    }
}
