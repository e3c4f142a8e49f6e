/*
 * Shows a font setting as the display name of its stored path, and opens a local font picker with
 * live preview when tapped; when the key is bound to a global, the shared global chooser is shown
 * instead, limited to font globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.fonts.LocalFontPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.FileHelper;

@SuppressLint("ViewConstructor")
public final class FontListPreference extends Preference<FontListPreference> {

    private TextView valueView;

    public FontListPreference(BasePrefFragment fragment, String key) {
        super(fragment, key);
        // R.id.value comes from the value view that the base constructor already inflated, so this
        // lookup only works after super returns.
        valueView = findViewById(R.id.value);
    }

    private void openPicker() {
        createFragmentBuilder(LocalFontPickerFragment.class)
                .enablePreview()
                .show();
    }

    @Override
    protected void handleAction(int action) {
        openPicker();
    }

    @Override
    protected CharSequence getDisplayValue() {
        return FileHelper.getDisplayName(getStringValue());
    }

    @Override
    public void invalidate() {
        // The value text is set before the base refresh, which then updates the flag-driven rows.
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    @Override
    protected void showDefaultEditor() {
        showGlobalsDialog(GlobalType.FONT);
    }

}
