/*
 * Holds a text setting that may be a formula, showing either its evaluated result, its literal
 * text, or a mask. Extras passed in become variables for the evaluator and are also sent to the
 * expression editor as constants. Clicking opens that editor with preview on, and optionally with
 * BBCode support. The global action offers text-type globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import org.lansaza.lib.editor.EditorFragmentLauncher;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.parser.ExpressionTemplate;

@SuppressLint("ViewConstructor")
public final class TextPreference extends BasePreference<TextPreference>
        implements View.OnClickListener {
    private final TextView valueView;

    private Bundle extras;
    private boolean skipFormula = false;
    private boolean masked = false;
    private boolean bbCodeEnabled = false;
    /**
     * Created during field initialization, after the super constructor has run, so the context is
     * available; it is shared by display evaluation and the variables set from extras.
     */
    private ExpressionTemplate formulaEvaluator = new ExpressionTemplate(getKContext());

    public TextPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected boolean isResettable() {
        return true;
    }

    public TextPreference setExtras(@Nullable Bundle extras) {
        this.extras = extras;
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                // Each extra becomes an evaluator variable under its own key, so a formula can
                // refer to it; calling setExtras again adds or overwrites variables and never
                // clears earlier ones.
                formulaEvaluator.setVariable(key, extras.get(key));
            }
        }
        return this;
    }

    public TextPreference setSkipFormula(boolean skipFormula) {
        this.skipFormula = skipFormula;
        return this;
    }

    public TextPreference setMasked(boolean masked) {
        this.masked = masked;
        return this;
    }

    public TextPreference setBbCodeEnabled(boolean bbCodeEnabled) {
        this.bbCodeEnabled = bbCodeEnabled;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String string = getStringValue();
        // Null and empty values both show as "", even when masked.
        if (string != null && string.length() > 0) {
            // Masking wins over formula evaluation, so a masked value is never evaluated for
            // display.
            if (masked) {
                return "*****";
            } else if (!skipFormula && formulaEvaluator != null) {
                formulaEvaluator.setText(string);
                return formulaEvaluator.evaluate();
            } else {
                return string;
            }
        } else {
            return "";
        }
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
        EditorFragmentLauncher launcher = createEditorBuilder(ExpressionEditorFragment.class);
        if (extras != null) {
            // The same extras used as evaluator variables are handed to the editor under
            // "constants", so both sides see the same names.
            launcher.putBundle("constants", extras);
        }
        if (bbCodeEnabled) {
            launcher.putString("bbcode", "1");
        }
        launcher.enablePreview().commit();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.TEXT);
    }

}
