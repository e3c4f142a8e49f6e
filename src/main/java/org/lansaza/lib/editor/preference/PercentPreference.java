/*
 * A settings row for a number from 0 to 100. The row shows the stored float rounded to a whole
 * number plus a percent sign. A click opens a numeric input dialog prefilled with that rounded
 * number. The typed text is parsed, bounded and stored. The NUMBER global picker is offered.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.NumberUtils;

/**
 * Row for a value from 0 to 100, typed in.
 */
@SuppressLint("ViewConstructor")
public final class PercentPreference extends BasePreference<PercentPreference> {

    private final TextView valueView;

    public PercentPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return Math.round(getFloatValue()) + "%";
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
        // The rounded value serves as both hint and prefilled text, so a stored 42.6 opens as 43.
        String value = String.valueOf(Math.round(getFloatValue()));
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(value, value, (dialog, input) -> {
                    try {
                        // The parsed number goes through NumberUtils.clamp with 0 and 100 as
                        // bounds. Text that does not parse, such as an empty field, throws here
                        // and leaves the stored value as it was.
                        setValue(NumberUtils.clamp(0f, 100f, Float.parseFloat(input.toString())));
                    } catch (NumberFormatException ignored) {
                    }
                })
                .show();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.NUMBER);
    }
}
