/*
 * A settings row for free text. It shows the stored string as it is. A click opens an input dialog
 * with no hint, prefilled with that string. The confirmed text is stored unchanged, even when it
 * is empty. The TEXT global picker is offered.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;

/**
 * Row for plain text typed in a dialog, stored as typed (no formula editor).
 */
@SuppressLint("ViewConstructor")
public final class TextInputPreference extends BasePreference<TextInputPreference> {

    private final TextView valueView;

    public TextInputPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected CharSequence getDisplayValue() {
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
    protected void onActionClick(int viewId) {
        // The stored value is read once when the dialog opens, so the field starts from what is
        // stored at that moment.
        String value = getStringValue();
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .input(null, value, (dialog, input) -> setValue(input.toString()))
                .show();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.TEXT);
    }
}
