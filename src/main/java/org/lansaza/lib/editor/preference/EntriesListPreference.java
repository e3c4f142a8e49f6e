/*
 * Offers a fixed set of choices from a map: the map's values are shown in a dialog, and the
 * matching key, trimmed, is stored. keys and values are parallel arrays filled from the same map
 * in one call, so index i of each is meant to describe one entry.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Map;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.DialogHelper;

@SuppressLint("ViewConstructor")
public final class EntriesListPreference extends Preference<EntriesListPreference> {

    private TextView valueView;
    /**
     * Both arrays start empty, so before setEntries the dialog lists nothing and the raw value is
     * displayed.
     */
    String[] keys = new String[0];
    String[] values = new String[0];

    public EntriesListPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = (TextView) findViewById(R.id.value);
    }

    public EntriesListPreference setEntries(Map<String, String> entries) {
        keys = entries.keySet().toArray(new String[entries.size()]);
        values = entries.values().toArray(new String[entries.size()]);
        invalidate();
        return this;
    }

    @Override
    protected void onPreferenceClick(int mode) {
        showEntriesDialog();
    }

    private void showEntriesDialog() {
        DialogHelper.create(getContext())
                .setTitle(getTitle())
                .setItems(values, (dialog, view, i, charSequence) -> setValue(keys[i].trim()))
                .show();
    }

    @Override
    protected void openGlobalPicker() {
        showGlobalList(GlobalType.LIST);
    }

    @Override
    protected CharSequence getDisplayValue() {
        String key = getStringValue();
        // Maps the stored key back to its label. For example, with entries {"0":"Off","1":"On"}
        // and value "1", "On" is shown. An empty or unknown value is shown as it is.
        if (!TextUtils.isEmpty(key)) {
            for (int i=0; i<keys.length; i++) {
                if (keys[i].equals(key)) {
                    return values[i];
                }
            }
        }
        return getStringValue();
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }
}
