/*
 * Describes a list row holding a TextPreference created for the item's key. Three extra settings
 * are stored by the setters and applied in onBindPreference after the base class has bound the
 * common values. The constructor enables only dragging, so sorting stays off.
 */
package org.lansaza.lib.editor.settings.items;

import android.os.Bundle;

import java.util.List;

import org.lansaza.lib.editor.preference.TextPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.UniqueStaticID;

/**
 * A preference item extending {@link PreferenceItem} for the {@link TextPreference} type.
 * See the base class for further details.
 */
public class TextPreferenceItem extends PreferenceItem<TextPreferenceItem, TextPreference> {

    private static final int typeId = UniqueStaticID.nextId();

    private boolean singleLine = false;
    private boolean password = false;
    /**
     * Created lazily by the first putExtra call, so it stays null and is passed to setConstants as
     * null when no extra was added.
     */
    private Bundle extras;

    public TextPreferenceItem(BaseRListPrefFragment fragment, String key) {
        super(fragment, key);
        setDraggable(true);
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    protected void onBindPreference(ViewHolder holder, List<Object> payloads) {
        TextPreference preference = (TextPreference) holder.getPreference();
        // Forwards all three stored values on every full bind, so a setter called later takes
        // effect on the next full rebind.
        preference.setBbcodeEnabled(singleLine)
                .setSkipFormula(password)
                .setConstants(extras);
    }

    public TextPreferenceItem putExtra(String name, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        // A repeated name overwrites the earlier int value in the bundle.
        extras.putInt(name, value);
        return this;
    }

    public TextPreferenceItem setPassword(boolean password) {
        this.password = password;
        return this;
    }

    public TextPreferenceItem setSingleLine() {
        this.singleLine = true;
        return this;
    }

    @Override
    public TextPreference createPreference() {
        return createFactory().createTextPreference(getKey());
    }

}
