package org.lansaza.lib.editor.settings.items;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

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
    private @StringRes int hintRes = 0;
    private Bundle variables;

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

    /**
     * A variable the row's formula can read (and the formula editor offers).
     */
    public TextPrefItem addVariable(String name, int value) {
        if (variables == null) {
            variables = new Bundle();
        }
        variables.putInt(name, value);
        return this;
    }

    /**
     * Tip shown in the formula editor opened from this row.
     */
    public TextPrefItem setHintRes(@StringRes int hintRes) {
        this.hintRes = hintRes;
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
        TextPreference preference = (TextPreference) holder.getPrefView();
        preference.setBbCodeEnabled(multiline);
        preference.setExtras(variables);
        if (hintRes != 0) {
            preference.setTipText(hintRes);
        } else {
            preference.setTipText(0);
        }
    }
}
