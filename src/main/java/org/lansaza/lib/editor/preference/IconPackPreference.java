/*
 * Shows which icon pack is selected and launches an icon pack picker with the current space id
 * and, when available, the cached preset archive path. Values with an iconify scheme are labelled
 * by their name query parameter or, failing that, their authority. Other values are labelled by a
 * capitalized package id.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.utils.ResourceUtils;

@SuppressLint("ViewConstructor")
public final class IconPackPreference extends BasePreference<IconPackPreference> {

    private final TextView valueView;


    public IconPackPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        this.valueView = findViewById(R.id.value);
    }


    @Override
    public boolean isResettable() {
        return false;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        // Null and empty values both show as a blank label.
        if ((value == null) || value.isEmpty()) {
            return "";
        }
        if (value.startsWith("iconify://")) {
            Uri iconifyUri = Uri.parse(value);
            String iconifyName = iconifyUri.getQueryParameter("name");
            if (iconifyName != null && !iconifyName.isEmpty()) {
                return iconifyName;
            }
            return iconifyUri.getAuthority();
        }
        // Any non-iconify value is handed to ResourceUtils to extract a package id, which is then
        // capitalized for display.
        String pkgId = ResourceUtils.getPackageId(value);
        return StringUtils.capitalize(pkgId);
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    private void openIconPackPicker() {
        Bundle bundle = new Bundle();
        bundle.putString("kustom.extra.SPACE_ID", getKContext().getFileManager().getSpaceId().toString());
        // As in the font picker, the archive path is added only when a default preset exists and a
        // cached copy of it is found.
        KFile presetFile = getKContext().getFileManager().getDefaultFile();
        if (presetFile != null) {
            File archiveFile = getKContext().getFileManager().getCachedFile(presetFile);
            if (archiveFile != null) {
                bundle.putString("kustom.extra.PRESET_ARCHIVE", archiveFile.getAbsolutePath());
            }
        }
        launchEditor("org.lansaza.DIALOG_ICON_PACK_PICKER", bundle);
    }

    @Override
    protected void onActionClick(int which) {
        openIconPackPicker();
    }
}
