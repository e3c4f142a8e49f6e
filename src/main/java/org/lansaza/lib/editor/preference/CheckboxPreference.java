/*
 * A settings row for an on/off value, shown as the on string above zero and the off string at zero
 * or below. A click stores 0 when the value was positive and 1 otherwise, so 2.5 becomes 0 and -1
 * becomes 1. The SWITCH type of global picker is offered.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;

/**
 * On/off row: a click flips the stored value between 1 and 0.
 */
@SuppressLint("ViewConstructor")
public final class CheckboxPreference extends BasePreference<CheckboxPreference> {

    private final TextView valueView;

    public CheckboxPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getResources().getString(getFloatValue() > 0 ? R.string.editor_common_on : R.string.editor_common_off);
    }

    @Override
    public void invalidate() {
        // The null check covers both a layout without R.id.value and any call made before the
        // constructor has assigned the field.
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onActionClick(int viewId) {
        setValue(getFloatValue() > 0 ? 0 : 1);
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.SWITCH);
    }
}
