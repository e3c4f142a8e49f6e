/*
 * Holds an icon reference, shows it as a readable name, and opens an icon picker for the icon set
 * named by the resolved "icon_set" setting. Set values that are KFile URLs are resolved to a
 * cached archive whose file URI and base name are passed to the picker. Any other set value is
 * passed through directly as the pack id. If the archive can't be found, an error dialog is shown
 * and the picker still launches without pack extras.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.dialogs.ConfirmDialogs;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.StringUtils;

@SuppressLint("ViewConstructor")
public final class IconPreference extends BasePreference<IconPreference> {

    private final TextView valueView;
    private String iconSet;


    public IconPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    public boolean isResettable() {
        return false;
    }

    public IconPreference setIconSet(String iconSet) {
        this.iconSet = iconSet;
        // Refreshes the label right away, so the view must be assigned before this setter is
        // called.
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        // Anything from the first '#' on is dropped and separators become spaces, so
        // "weather_sunny-alt#2" displays as a capitalized "weather sunny alt".
        if (value.contains("#")) {
            value = value.substring(0, value.indexOf('#'));
        }
        value = value.replace('_', ' ');
        value = value.replace('-', ' ');
        // A value that was only a suffix, such as "#3", ends up empty here and shows as a blank
        // label.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return StringUtils.capitalize(value);
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(R.string.editor_settings_fonticon_formula_tip);
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    private void openIconPicker() {
        Bundle extras = new Bundle();
        String iconSet = resolveString("icon_set");
        // The pack to pick from comes from the resolved "icon_set" setting, not from the iconSet
        // field.
        if (KFile.isKfileUrl(iconSet)) {
            KFile iconSetFile = new KFile.Builder(iconSet).build();
            File archiveFile = getKContext().getFileManager().getCachedFile(iconSetFile);
            // The error dialog does not stop the launch below; the picker opens with no pack file
            // or id.
            if (archiveFile == null) {
                ConfirmDialogs.INSTANCE.showOkCancel(getContext(), R.string.error, R.string.error_invalid_set, false, null);
            } else {
                // Takes the text between the last '/' and the last '.', so "a/b/icons.zip" yields
                // the pack id "icons".
                String iconSetName = iconSet.substring(iconSet.lastIndexOf('/') + 1, iconSet.lastIndexOf('.'));
                extras.putString("org.lansaza.extra.ICON_PICKER_PACK_FILE", archiveFile.toURI().toString());
                extras.putString("org.lansaza.extra.ICON_PICKER_PACK_ID", iconSetName);
            }
        } else {
            // A set value that is not a KFile URL, including null, is passed through unchanged as
            // the pack id.
            extras.putString("org.lansaza.extra.ICON_PICKER_PACK_ID", iconSet);
        }
        launchEditor("org.lansaza.DIALOG_ICON_PICKER", extras);
    }

    @Override
    protected void onActionClick(int which) {
        openIconPicker();
    }
}
