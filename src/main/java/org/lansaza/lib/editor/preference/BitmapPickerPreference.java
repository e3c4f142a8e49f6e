/*
 * Lets the user choose an image value in one of three modes. In BITMAP mode, the value, edit and
 * crop views each open their own picker, edit or crop fragment. Edit and crop are enabled only
 * when the stored value is a valid KFile URI. In VECTOR and MOVIE modes, any click opens a file
 * picker for .svg/.svgz or .gif files. A picked file is copied into the public "bitmaps" folder
 * under a hashed name, and the value becomes that file's "bitmaps/..." URI.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.Locale;

import org.lansaza.api.CacheHelper;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.BitmapCropFragment;
import org.lansaza.lib.editor.dialogs.BitmapEditFragment;
import org.lansaza.lib.editor.dialogs.BitmapPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.FileHelper;
import org.lansaza.lib.utils.FilePicker;

@SuppressLint("ViewConstructor")
public final class BitmapPickerPreference extends Preference<BitmapPickerPreference> implements FilePicker.FileSelectCallback {

    private static final String LOG_TAG = KLog.makeLogTag(BitmapPickerPreference.class);

    private TextView valueView;
    private ImageView editButton;
    private ImageView cropButton;
    /**
     * Defaults to BITMAP, so the edit and crop buttons start out visible.
     */
    private BitmapMode bitmapMode = BitmapMode.BITMAP;

    public BitmapPickerPreference(BasePrefFragment parent, String key) {
        super(parent, key);
        valueView = (TextView) findViewById(R.id.value);
        editButton = (ImageView) findViewById(R.id.action_edit);
        cropButton = (ImageView) findViewById(R.id.action_crop);

        editButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);

        setViewIcon(R.id.action_edit, CommunityMaterial.Icon.cmd_auto_fix);
        setViewIcon(R.id.action_crop, CommunityMaterial.Icon.cmd_crop_rotate);
    }

    public BitmapPickerPreference setBitmapMode(BitmapMode mode) {
        this.bitmapMode = mode;
        // Edit and crop are removed from layout in VECTOR and MOVIE modes, where only the file
        // picker applies.
        editButton.setVisibility(bitmapMode == BitmapMode.BITMAP ? View.VISIBLE : View.GONE);
        cropButton.setVisibility(bitmapMode == BitmapMode.BITMAP ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    protected void openGlobalPicker() {
        showGlobalList(GlobalType.BITMAP);
    }

    @Override
    protected void onPreferenceClick(int id) {
        // The mode is checked before the clicked id, so in VECTOR or MOVIE mode every click opens
        // the file picker whatever its id.
        if (bitmapMode == BitmapMode.VECTOR) {
            new FilePicker(this, (dir, name) -> name.toLowerCase().endsWith(".svg") || name.toLowerCase().endsWith(".svgz")).show(getContext());
        } else if (bitmapMode == BitmapMode.MOVIE) {
            new FilePicker(this, (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".gif")).show(getContext());
        } else if (id == R.id.action_edit) {
            newFragmentBuilder(BitmapEditFragment.class).enablePreview().show();
        } else if (id == R.id.action_crop) {
            newFragmentBuilder(BitmapCropFragment.class).enablePreview().show();
        } else if (id == R.id.value) {
            // In BITMAP mode, ids other than these three do nothing.
            newFragmentBuilder(BitmapPickerFragment.class).enablePreview().show();
        }
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(R.string.editor_text_formula_return_bitmap);
    }

    @Override
    public void invalidate() {
        Resources res = getResources();
        // The value text always shows the generic pick description, never the stored value.
        valueView.setText(res.getString(R.string.editor_settings_wallpaper_bitmap_pick_desc));
        getStringValue();
        // For example, an empty or non-URI value disables both the edit and crop buttons.
        boolean hasValue = KFile.isValidUri(getStringValue());
        setViewEnabled(R.id.action_edit, hasValue);
        setViewEnabled(R.id.action_crop, hasValue);
        super.invalidate();
    }

    @Override
    protected View createView(Context context) {
        return inflate(context, R.layout.kw_preference_bitmap_picker, null);
    }

    @Override
    public void onFileSelected(File file) {
        // This callback is reached only from the VECTOR and MOVIE pickers, so any mode other than
        // MOVIE means SVG.
        String prefix = bitmapMode == BitmapMode.MOVIE ? "GIF" : "SVG";
        // The name is the prefix plus a hash of the source path, with no extension, so picking the
        // same source path again produces the same destination name.
        String fileName = prefix + CacheHelper.hashKey(file.getAbsolutePath());
        // Permission is only checked here, not requested; without it a toast is shown and the
        // value stays unchanged.
        if (Permission.externalStoragePermission.hasAllPermissions(getContext())) {
            File dest = new File(KEnv.getPublicDir("bitmaps"), fileName);
            try {
                FileHelper.copyFile(file, dest);
                String path = "bitmaps/"+fileName;
                // The KFile is built from the relative path alone, with no archive set.
                setValue(new KFile.Builder().setPath(path).build().toUriString());
            } catch (Exception e) {
                KLog.w(LOG_TAG, "Unable to copy from stream", e);
                KEditorEnv.showError((Activity) getKContext(), e);
                // Removes any partial copy so that a failed copy leaves no file behind.
                dest.delete();
            }
        } else {
            KEnv.showToast(getContext(), "Unable to copy file, missing storage permission!");
        }
    }
}
