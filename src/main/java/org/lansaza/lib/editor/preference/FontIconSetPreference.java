/*
 * Shows the chosen icon set as its capitalized base name and opens the set picker with preview.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.FontIconSetPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.StringHelper;

@SuppressLint("ViewConstructor")
public final class FontIconSetPreference extends Preference<FontIconSetPreference> {

    private TextView valueView;

    public FontIconSetPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = (TextView) findViewById(R.id.value);
    }

    private void openPicker() {
        newFragmentBuilder(FontIconSetPickerFragment.class)
                .enablePreview()
                .show();
    }

    @Override
    protected void onPreferenceClick(int mode) {
        openPicker();
    }

    @Override
    protected CharSequence getDisplayValue() {
        String setName = getStringValue();
        // Only null maps to an empty string. An empty value still passes through getBaseName and
        // capitalize, unlike FontIconPreference, which checks for emptiness.
        return setName != null ? StringHelper.capitalize(FileHelper.getBaseName(setName)) : "";
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }
}
