/*
 * Edits a numeric preference with plus and minus buttons, fast steps of fastStep and a dialog for
 * typing a value. Each change goes through NumberUtils.clamp with minValue and maxValue, then
 * through the base setValue, which redraws only when the fragment accepts the value. invalidate()
 * refreshes the value text and enables or disables the step buttons against the bounds before the
 * base redraw. Global-toggled rows pick from number globals, and the formula tip names the bounds.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.text.NumberHelper;

@SuppressLint("ViewConstructor")
public final class NumberPreference extends BasePreference<NumberPreference> implements View.OnClickListener {

    private TextView valueView;
    /**
     * The default bounds are the int extremes, so values are effectively unbounded until
     * setMinValue/setMaxValue are called.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * With the default of 20, a fast add from 5 gives 25 before clamping.
     */
    private int fastStep = 20;

    /**
     * Constructor
     *
     * @param fragment the parent fragment
     * @param key      the preference key
     */
    public NumberPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        valueView = findViewById(R.id.value);
        // Buttons
        findViewById(R.id.action_add).setOnClickListener(this);
        findViewById(R.id.action_remove).setOnClickListener(this);
        findViewById(R.id.action_fast_add).setOnClickListener(this);
        findViewById(R.id.action_fast_remove).setOnClickListener(this);

        // Set icons
        setViewIcon(R.id.action_add, CommunityMaterial.Icon.cmd_plus);
        setViewIcon(R.id.action_remove, CommunityMaterial.Icon.cmd_minus);
        setViewIcon(R.id.action_fast_add, CommunityMaterial.Icon.cmd_fast_forward);
        setViewIcon(R.id.action_fast_remove, CommunityMaterial.Icon.cmd_rewind);
    }

    /**
     * Sets a max value limit
     *
     * @param maxValue max allowed value
     * @return self
     */
    public final NumberPreference setMaxValue(int maxValue) {
        // invalidate() here re-evaluates which step buttons stay enabled under the new bound.
        this.maxValue = maxValue;
        invalidate();
        return this;
    }

    /**
     * Sets a min value limit
     *
     * @param minValue min allowed value
     * @return self
     */
    public final NumberPreference setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
        return this;
    }

    /**
     * Sets the fast stepping increment to use
     *
     * @param fastStep the stepping number
     * @return self
     */
    public final NumberPreference setFastStep(int fastStep) {
        this.fastStep = fastStep;
        invalidate();
        return this;
    }

    /**
     * Each step reads the current float, adds or subtracts, clamps and stores; for example with
     * max 10, fast add from 5 asks for 25 and the clamp call gets bounds 0..10 if min is 0.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActionClick(@IdRes int viewId) {
        if (viewId == R.id.action_add) {
            setValue(NumberUtils.clamp(minValue, maxValue, getFloatValue() + 1.0f));
        } else if (viewId == R.id.action_fast_add) {
            setValue(NumberUtils.clamp(minValue, maxValue, getFloatValue() + fastStep));
        } else if (viewId == R.id.action_remove) {
            setValue(NumberUtils.clamp(minValue, maxValue, getFloatValue() - 1.0f));
        } else if (viewId == R.id.action_fast_remove) {
            setValue(NumberUtils.clamp(minValue, maxValue, getFloatValue() - fastStep));
        } else {
            // Any other view id, such as the value area, opens an input dialog prefilled with the
            // value formatted to 3 places, not the 1 used in the row.
            String value = NumberHelper.formatNumber(getFloatValue(), 3);
            new MaterialDialog.Builder(getContext())
                    .title(getTitle())
                    .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(value, value, this::onValueInput)
                    .show();
        }
        // Also runs right after the dialog is shown, before any input, so the row reflects the
        // current stored value.
        invalidate();
    }

    private void onValueInput(MaterialDialog dialog, CharSequence input) {
        try {
            // Text that Float.parseFloat rejects leaves the value unchanged with no message; valid
            // input such as "12.5" is clamped before storing.
            setValue(NumberUtils.clamp(minValue, maxValue, Float.parseFloat(input.toString())));
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Add buttons stay enabled only while the value is below maxValue and remove buttons only
     * while above minValue; at value 10 with max 10 both add buttons are dimmed.
     */
    private void updateButtons() {
        float value = getFloatValue();
        setViewEnabled(R.id.action_add, value < maxValue);
        setViewEnabled(R.id.action_fast_add, value < maxValue);
        setViewEnabled(R.id.action_remove, getFloatValue() > minValue);
        setViewEnabled(R.id.action_fast_remove, getFloatValue() > minValue);
    }

    @Override
    protected int getValueGravity() {
        // Read from the base constructor to center the value between the step buttons.
        return Gravity.CENTER;
    }

    @Override
    protected void onGlobalClick() {
        // A global-toggled number row offers only globals of type NUMBER.
        showGlobalPicker(GlobalType.NUMBER);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isResettable() {
        return true;
    }

    @Override
    protected View createContent(Context context) {
        return View.inflate(context, R.layout.kw_preference_number, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        // Summary text for toggled rows uses 3 places, while the row text in invalidate() uses 1.
        return NumberHelper.formatNumber(getFloatValue(), 3);
    }

    @Override
    protected String getFormulaTip() {
        // For example, with bounds 0 and 100 the tip reads "<progress text> 0-100"; with default
        // bounds it shows the int extremes.
        return String.format(
                "%s %d-%d",
                getResources().getString(R.string.editor_text_formula_return_progress),
                minValue, maxValue);
    }

    @Override
    public void invalidate() {
        // valueView is null until this class's constructor assigns it, so redraws reaching here
        // earlier are skipped, including the base redraw.
        if (valueView != null) {
            String valueStr = NumberHelper.formatNumber(getFloatValue(), 1);
            valueView.setText(valueStr);
            updateButtons();
            super.invalidate();
        }
    }
}
