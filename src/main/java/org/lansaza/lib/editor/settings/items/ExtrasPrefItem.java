/*
 * A row whose view carries a checked flag, an expanded flag and an optional Bundle of int extras.
 * Builder calls set these on the item, and onBindPrefView copies all three onto the ExtrasPrefView
 * on each full bind.
 */
package org.lansaza.lib.editor.settings.items;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.ExtrasPrefView;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.RequestCodes;

/**
 * A preference item carrying an optional bundle of extras
 */
public class ExtrasPrefItem extends PrefItem<ExtrasPrefItem, ExtrasPrefView> {

    private final static int viewType = RequestCodes.next();

    private boolean checked = false;
    private boolean expanded = false;

    /**
     * Stays null until the first addExtraInt, so a row with no extras passes null to setExtras.
     */
    private Bundle extras;

    public ExtrasPrefItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setValueVisible(true);
    }

    @NonNull
    @Override
    public ExtrasPrefView createPrefView() {
        return createPrefBuilder().createExtras(this.getKey());
    }

    @Override
    protected void onBindPrefView(PrefViewHolder holder, List<Object> payloads) {
        ExtrasPrefView ex = (ExtrasPrefView) holder.getPrefView();
        // Runs only on a full bind, after the base item has set key, title and summary.
        ex.setChecked(checked).setExpanded(expanded).setExtras(extras);
    }

    public ExtrasPrefItem setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    /**
     * The Bundle is created on the first call. Putting the same key again replaces the earlier
     * value, so addExtraInt("a", 1) then addExtraInt("a", 2) leaves a at 2.
     */
    public ExtrasPrefItem addExtraInt(String key, int value) {
        if (extras==null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    /**
     * Only sets the flag to true; this class offers no call that clears it again.
     */
    public ExtrasPrefItem check() {
        checked = true;
        return this;
    }

    @Override
    public int getType() {
        return viewType;
    }
}
