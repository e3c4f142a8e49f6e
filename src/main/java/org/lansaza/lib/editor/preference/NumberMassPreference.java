/*
 * A mass-edit row for a number, with four buttons that move the shared offset by 1 or by the step.
 * A click with any other view id opens a dialog in which the offset can be typed directly. The
 * offset appears twice: with one decimal in the row's own value view, and with three decimals
 * through getDisplayValue in the superclass value view. Each change goes through
 * setLastFloatValue, so it is applied as a difference to every module.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.atermenji.android.iconicdroid.icon.Icon;
import com.atermenji.android.iconicdroid.icon.MaterialIcons;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.MassEditFragment;
import org.lansaza.lib.text.NumberHelper;
import org.lansaza.lib.utils.ThemeUtils;

public class NumberMassPreference extends MassPreference implements View.OnClickListener {
    private TextView valueView2;
    /**
     * The amount the fast buttons add or remove; it is set from the power argument as given.
     */
    private final int step;

    public NumberMassPreference(MassEditFragment mes, String key, int title, Icon actionIcon, int power) {
        super(mes, key, title, actionIcon);
        step = power;
        // Runs after super() because the content view, and with it the buttons, only exists once
        // the superclass constructor has inflated it. This private initViews is separate from the
        // superclass's private method of the same name.
        initViews(getContext());
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onClick(int viewId) {
        if (viewId == R.id.action_add) {
            // Example with step 10 and offset 3: fast add gives 13, and remove then gives 12.
            setLastFloatValue(getLastFloatValue() + 1F);
        } else if (viewId == R.id.action_fast_add) {
            setLastFloatValue(getLastFloatValue() + step);
        } else if (viewId == R.id.action_remove) {
            setLastFloatValue(getLastFloatValue() - 1F);
        } else if (viewId == R.id.action_fast_remove) {
            setLastFloatValue(getLastFloatValue() - step);
        } else {
            // Any other id, such as the row itself, lands here; the offset rounded to three
            // decimals is used as both the hint and the prefilled text.
            String value = NumberHelper.numberToString(getLastFloatValue(), 3);
            new MaterialDialog.Builder(getContext())
                    .title(getTitle())
                    .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(value, value, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            try {
                                // The typed number becomes the new offset, not a module value;
                                // typing 5 while the offset is 2 adds 3 to every module. Text that
                                // does not parse changes nothing.
                                setLastFloatValue(Float.parseFloat(input.toString()));
                            } catch (NumberFormatException e) {
                                // Ignore this
                            }
                        }
                    })
                    .show();
        }
    }

    @Override
    public void invalidate() {

        // Null until this class's initViews assigns it, so an earlier redraw only updates the
        // superclass views.
        if (valueView2 != null) {
            valueView2.setText(NumberHelper.numberToString(getLastFloatValue(), 1));
        }
        super.invalidate();
    }


    @Override
    protected CharSequence getDisplayValue() {
        return NumberHelper.numberToString(getLastFloatValue(), 3);
    }

    @Override
    protected View getContentView(Context context) {
        return View.inflate(context, R.layout.kw_preference_number, null);
    }

    private void initViews(Context context) {
        valueView2 = (TextView) findViewById(R.id.value);

        // All four buttons share this listener, so the final onClick(View) in the superclass
        // dispatches them by id.
        findViewById(R.id.action_add).setOnClickListener(this);
        findViewById(R.id.action_remove).setOnClickListener(this);
        findViewById(R.id.action_fast_add).setOnClickListener(this);
        findViewById(R.id.action_fast_remove).setOnClickListener(this);

        ((ImageView) findViewById(R.id.action_add)).setImageDrawable(ThemeUtils.getIconDrawable(MaterialIcons.ADD, context));
        ((ImageView) findViewById(R.id.action_remove)).setImageDrawable(ThemeUtils.getIconDrawable(MaterialIcons.REMOVE, context));
        ((ImageView) findViewById(R.id.action_fast_add)).setImageDrawable(ThemeUtils.getIconDrawable(MaterialIcons.FAST_FORWARD, context));
        ((ImageView) findViewById(R.id.action_fast_remove)).setImageDrawable(ThemeUtils.getIconDrawable(MaterialIcons.FAST_REWIND, context));

        // Fills both value views with the starting offset.
        invalidate();
    }
}
