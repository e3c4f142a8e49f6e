/*
 * Offers a fixed set of options in a chooser dialog and stores the key of the tapped entry, while
 * showing that option's label. Options arrive as a key-to-label map, split into two arrays that
 * share one index. The global action offers list-type globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Map;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.DialogHelper;

@SuppressLint("ViewConstructor")
public final class ListPreference2 extends BasePreference<ListPreference2> {

    private final TextView valueView;
    /**
     * Parallel to labels: entry i of each array belongs to the same option, and both start empty
     * until setOptions is called.
     */
    String[] keys = new String[0];
    String[] labels = new String[0];

    public ListPreference2(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    private void selectItem(DialogInterface dialog, int which) {
        // which indexes the labels shown in the chooser, so the same index selects the key. The
        // key is stored exactly as given.
        setValue(keys[which]);
    }

    private void showChooser() {
        DialogHelper.create(getContext())
                .setTitle(getTitle())
                .setItems(labels, this::selectItem)
                .show();
    }

    @Override
    public boolean isEditable() {
        // Free text entry is turned off, so values come only from the chooser or a global.
        return false;
    }

    @Override
    public boolean isResettable() {
        return true;
    }

    public ListPreference2 setOptions(Map<String, String> options) {
        // A map's keySet and values iterate in the same order, which keeps each key at the same
        // index as its label; the map order also sets the chooser order.
        keys = options.keySet().toArray(new String[options.size()]);
        labels = options.values().toArray(new String[options.size()]);
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        // Get values and names from choices
        if (!TextUtils.isEmpty(value)) {
            // Linear search; a value matching no key, such as one stored before the options
            // changed, falls through and displays raw.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(value)) {
                    return labels[i];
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

    @Override
    protected void onActionClick(int which) {
        showChooser();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.LIST);
    }

}
