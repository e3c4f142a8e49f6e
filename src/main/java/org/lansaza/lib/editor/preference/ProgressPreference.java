/*
 * Edits a numeric preference through a seek bar, plus and minus buttons and typed input, each kept
 * within minValue and maxValue. The seek bar works on an offset, where progress is the value minus
 * minValue. invalidate rebuilds the bar's max and progress from the current value, and the bound
 * setters call it. Every input path stores its result through setValue.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import b.a.a.l;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.text.NumberHelper;
import org.lansaza.lib.utils.ThemeUtils;

@SuppressLint("ViewConstructor")
public final class ProgressPreference extends Preference<ProgressPreference>
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private TextView valueView;
    private SeekBar seekBar;
    /**
     * Until the setters narrow them, the bounds span the whole int range.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private boolean trackingTouch = false;

    public ProgressPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = findViewById(R.id.value);
        seekBar = findViewById(R.id.seekbar);

        findViewById(R.id.action_add).setOnClickListener(this);
        findViewById(R.id.action_remove).setOnClickListener(this);
        ((ImageView) findViewById(R.id.action_add)).setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.a_2.cmd_plus, getContext()));
        ((ImageView) findViewById(R.id.action_remove)).setImageDrawable(ThemeUtils.instance.createIcon(CommunityMaterial.a_2.cmd_minus, getContext()));
    }

    @Override
    protected CharSequence getDisplayValue() {
        // Shows three decimals, while the value label in invalidate shows one.
        return NumberHelper.formatNumber(getFloatValue(), 3);
    }

    @Override
    protected String getFormulaTip() {
        return String.format("%s %d-%d", getResources().getString(R.string.editor_text_formula_return_progress), minValue, maxValue);
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(NumberHelper.formatNumber(getFloatValue(), 1));
        }
        if (seekBar != null) {
            // Detaching the listener keeps the programmatic setProgress below from reporting back
            // into onProgressChanged.
            seekBar.setOnSeekBarChangeListener(null);
            // The range is taken in long so the default bounds do not overflow. Their span of
            // 2^32-1 is capped to Integer.MAX_VALUE.
            seekBar.setMax((int) Math.min(Integer.MAX_VALUE, (long) maxValue - minValue));
            // The float value is truncated to int before offsetting. With min -10 and value 5.7,
            // progress is 15.
            seekBar.setProgress((int) Math.min(Integer.MAX_VALUE, (long) (int) getFloatValue() - minValue));
            seekBar.setOnSeekBarChangeListener(ProgressPreference.this);
        }
        super.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Maps progress back to a value. Progress 15 with min -10 gives 5.
        int newVal = progress + minValue;
        // A user drag outside a tracked touch stores the value at once. Otherwise only the label
        // is updated.
        if (b && !trackingTouch) {
            setValue(newVal);
        } else if (valueView != null) {
            valueView.setText(NumberHelper.formatNumber(newVal, 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (trackingTouch) {
            // Progress is offset back by minValue, as in onProgressChanged.
            setValue(seekBar.getProgress() + minValue);
        }
    }

    @Override
    protected View createView(Context context) {
        return inflate(context, R.layout.kw_preference_seekbar, null);
    }

    @Override
    protected void showDefaultEditor() {
        showGlobalPicker(GlobalType.NUMBER);
    }

    @Override
    protected void handleAction(int actionId) {
        if (actionId == R.id.action_add && seekBar != null) {
            // Steps by one from the float value and stops at the bound, so 4.5 becomes 5.5.
            setValue(Math.min(maxValue, getFloatValue() + 1));
        } else if (actionId == R.id.action_remove && seekBar != null) {
            setValue(Math.max(minValue, getFloatValue() - 1));
        } else {
            // Any other action pre-fills the prompt with the current value at three decimals.
            String value = NumberHelper.formatNumber(getFloatValue(), 3);
            new l.a_2(getContext())
                    .e(getTitle())
                    .b(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .a(value, value, (materialDialog, input) -> {
                        try {
                            // Unparseable input is ignored and the value stays as it was. Typed
                            // numbers are clamped to min and max, as the buttons are.
                            setValue(Math.max(minValue, Math.min(maxValue, Float.parseFloat(input.toString()))));
                        } catch (NumberFormatException ignored) {
                        }
                    }).d();
        }
    }

    @Override
    protected int getValueGravity() {
        return Gravity.CENTER;
    }

    public ProgressPreference setMaxValue(int maxValue) {
        // Calling invalidate refreshes the bar's range. Returning this allows chained setup calls.
        this.maxValue = maxValue;
        invalidate();
        return this;
    }

    public ProgressPreference setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
        return this;
    }
}
