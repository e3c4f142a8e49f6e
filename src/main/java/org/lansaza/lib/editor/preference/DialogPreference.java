/*
 * Shows a stored string, optionally run through a caller-supplied formatter, and opens a
 * configurable picker dialog when clicked. Callers set the dialog class and formatter through
 * chained setters after construction. Without a dialog class, clicks do nothing.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.dialogs.BaseIntentPickerDialog;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.R;

/**
 * Preference that opens the configured dialog when clicked.
 */
@SuppressLint("ViewConstructor")
public final class DialogPreference extends BasePreference<DialogPreference>
        implements View.OnClickListener {

    private final TextView valueView;
    /**
     * Stays null until setDialogClass is called; while null, onActionClick does nothing.
     */
    private Class<? extends BaseIntentPickerDialog> dialogClass;
    /**
     * Optional; when null, the raw stored string is displayed.
     */
    private ValueFormatter formatter;

    /**
     * Creates a dialog based preference
     *
     * @param fragment reference to the fragment to work
     * @param key      the key of the preference
     */
    public DialogPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected boolean isResettable() {
        return false;
    }

    public DialogPreference setDialogClass(Class<? extends BaseIntentPickerDialog> dialogClass) {
        this.dialogClass = dialogClass;
        return this;
    }

    public DialogPreference setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        // With a formatter, the raw value is passed through it first, so a formatter that maps "1"
        // to "One" makes the label read "One".
        return (formatter != null) ? formatter.format(getStringValue()) : getStringValue();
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
        if (dialogClass != null) {
            // enablePreview is always turned on before the editor is committed.
            createEditorBuilder(dialogClass).enablePreview().commit();
        }
    }

    /**
     * Maps a stored value to its display text; it receives whatever getStringValue returns, which
     * may be null or empty.
     */
    public interface ValueFormatter {
        String format(String value);
    }
}
