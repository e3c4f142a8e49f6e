/*
 * Compound view for choosing how a global variable switches: a spinner of modes plus a timer field
 * and a formula field. Spinner positions are used directly as GlobalSwitchMode ordinals, so the
 * order of the array resource must match the enum order. Choosing a mode shows the timer row only
 * for MANUAL_TIMER and the formula row only for MANUAL_FORMULA. bindValues loads a stored
 * configuration, and getMode, getTimer and getFormula read the user's edits back.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalSwitchMode;
import org.lansaza.lib.utils.NumberUtils;

public class GlobalVarSwitchModeView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    public GlobalVarSwitchModeView(Context context) {
        this(context, null, 0);
    }

    public GlobalVarSwitchModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated into this view, and an optional "text"
     * attribute replaces the title when it is non-empty.
     */
    public GlobalVarSwitchModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context)
                .inflate(R.layout.kw_dialog_global_switch_mode, this);

        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.GlobalVarSwitchModeView, 0, 0);

            try {
                String text = typedArray.getString(R.styleable
                        .GlobalVarSwitchModeView_text);
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) findViewById(R.id.auto_title)).setText(text);
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                typedArray.recycle();
            }
        }

        // Fill Spinner
        Spinner s = (Spinner) findViewById(R.id.auto_spinner);
        // The entries come from an array resource whose index is later treated as an enum ordinal
        // by getMode and onItemSelected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.global_add_auto_modes,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(this);
    }

    public void bindValues(GlobalSwitchMode mode, int timerValue, String formulaValue) {
        ((EditText) findViewById(R.id.auto_timer_value)).setText(Integer.toString(timerValue));
        ((EditText) findViewById(R.id.auto_formula_value)).setText(formulaValue);
        ((Spinner) findViewById(R.id.auto_spinner)).setSelection(mode.ordinal());
        // Row visibility is set immediately instead of waiting for a callback from the spinner, so
        // the bound mode's fields appear at once.
        onItemSelected(null, null, mode.ordinal(), 0);
    }

    public String getFormula() {
        // Surrounding whitespace is trimmed, so a formula of only spaces is returned as "".
        return ((EditText) findViewById(R.id.auto_formula_value)).getEditableText().toString().trim();
    }

    public GlobalSwitchMode getMode() {
        // Maps the selected position back to the enum by ordinal; position 1 becomes values()[1].
        return GlobalSwitchMode.values()[((Spinner) findViewById(R.id.auto_spinner)).getSelectedItemPosition()];
    }

    public int getTimer() {
        // The timer text is trimmed before parsing, and 0 is the fallback passed to the parser.
        return NumberUtils.parseInt(((EditText) findViewById(R.id.auto_timer_value)).getEditableText().toString().trim(), 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: selecting the MANUAL_TIMER position shows the timer row and hides the formula
        // row. Any mode other than the two manual ones hides both rows.
        findViewById(R.id.auto_timer).setVisibility(
                position == GlobalSwitchMode.MANUAL_TIMER.ordinal() ? View.VISIBLE : View.GONE);
        findViewById(R.id.auto_formula).setVisibility(
                position == GlobalSwitchMode.MANUAL_FORMULA.ordinal() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        findViewById(R.id.auto_timer).setVisibility(View.GONE);
    }
}
