/*
 * Shows the stored icon name capitalized and opens the icon picker, passing the current fontSet as
 * the FONTSET_PREF argument.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.fonticons.FontIconPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.utils.StringHelper;

@SuppressLint("ViewConstructor")
public final class FontIconPreference extends Preference<FontIconPreference> {

    private TextView valueView;
    /**
     * Set only through setFontSet. It is passed as-is and may still be null when the picker opens.
     */
    private String fontSet;

    public FontIconPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = (TextView) findViewById(R.id.value);
    }

    @Override
    protected void onPreferenceClick(int mode) {
        openPicker();
    }

    public FontIconPreference setFontSet(String fontSet) {
        this.fontSet = fontSet;
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String iconName = getStringValue();
        // A null or empty name displays as an empty string; any other name is passed to
        // StringHelper.capitalize.
        return TextUtils.isEmpty(iconName) ? "" : StringHelper.capitalize(iconName);
    }

    @Override
    protected String getFormulaTip() {
        // Returns the icon-specific formula tip from resources.
        return getResources().getString(R.string.editor_settings_fonticon_formula_tip);
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    private void openPicker() {
        newFragmentBuilder(FontIconPickerFragment.class)
                .putString("org.lansaza.editor.FONTSET_PREF", fontSet)
                .enablePreview()
                .show();
    }
}
