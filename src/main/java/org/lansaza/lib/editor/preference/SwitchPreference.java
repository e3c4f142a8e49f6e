/*
 * Presents a numeric setting as an on/off switch, treating any value above zero as on. Flipping
 * the switch or clicking the action writes 1 or 0. Refreshing the view updates both the label and
 * the switch, with its checked listener detached so the programmatic change doesn't echo back as a
 * user edit. The global action offers switch-type globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;

/**
 * Preference showing an on/off switch.
 */
@SuppressLint("ViewConstructor")
public final class SwitchPreference extends BasePreference<SwitchPreference>
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private final TextView valueView;
    private final Switch switchView;

    /**
     * Creates a Switch preference
     *
     * @param fragment reference to the fragment to work
     * @param key      the key of the preference
     */
    public SwitchPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
        this.switchView = findViewById(R.id.switcher);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isResettable() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContent(Context ctx) {
        return View.inflate(ctx, R.layout.kw_preference_switch, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        // Only strictly positive values count as on: 0.5 shows "On", while 0 and -1 show "Off".
        boolean value = (getFloatValue() > 0);
        if (value) {
            return "On";
        } else {
            return "Off";
        }
    }

    @Override
    public void invalidate() {
        // Remove the checked listener to avoid loop calls
        switchView.setOnCheckedChangeListener(null);
        if (valueView != null && switchView != null) {
            valueView.setText(getDisplayValue());
            switchView.setChecked(getFloatValue() > 0);
        }
        super.invalidate();
        // Reattached only after the switch state is set, so later user toggles reach
        // onCheckedChanged again.
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActionClick(int which) {
        boolean value = (getFloatValue() > 0);
        // Toggles by writing the opposite state, so a current value of 2 becomes 0 and any value
        // at or below zero becomes 1.
        setValue(value ? 0 : 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setValue(isChecked ? 1 : 0);
        // Refreshes right away so the label matches the new switch state.
        invalidate();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.SWITCH);
    }
}
