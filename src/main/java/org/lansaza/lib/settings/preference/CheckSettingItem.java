/*
 * Boolean setting stored as the string "true" or "false", changed by tapping either the row or the
 * checkbox, with both paths writing through setValue.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import k.a.a.b.g_2;

public class CheckSettingItem extends SettingItem implements CompoundButton.OnCheckedChangeListener {

    public CheckSettingItem(String name) {
        super(name);
    }

    /**
     * The checked state is the result of g_2.c applied to the stored value and "true".
     */
    private boolean isChecked(Context ctx) {
        return g_2.c(getValue(ctx), "true");
    }

    @Override
    protected void hideCheckBox(CheckBox mCheckBox) {
        // Makes the box visible, sets it from the stored state, then attaches this item as its
        // listener.
        if (mCheckBox != null) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setChecked(isChecked(mCheckBox.getContext()));
            mCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public boolean performAction(Context context) {
        // Writes the negation of the current state, so a stored "true" becomes "false".
        setValue(context, Boolean.toString(!isChecked(context)));
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Context context = compoundButton.getContext();
        // Skips the write when the box already matches storage, as when setChecked syncs it.
        if (isChecked(context) != b) {
            setValue(context, Boolean.toString(b));
        }
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        return "";
    }
}
