/*
 * Shared base for dialogs that edit the preference's bitmap in another app. It fixes the cache
 * temp file that subclasses exchange with the external app and asks for storage permission when
 * the view is created. It also provides CopyAsyncTask, which subclasses run after a successful
 * result to copy the temp file into the bitmaps directory, save the new path and close the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.Dialogs;
import org.lansaza.lib.utils.FileHelper;

public abstract class BitmapIntentFragment extends BaseDialogFragment {
    private static final String logTag = KLog.getTag(BitmapIntentFragment.class);

    protected File getTempBitmapFile(Context context) {
        // One fixed name means each run overwrites the last temp file, and the start and result
        // steps agree on it without extra state.
        return new File(context.getCacheDir(), "bitmap_picker_fragment.png");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.kw_fragment_config_picker_bitmap, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Permission is requested before editing starts; the result step checks it again and only
        // shows a message if it is still missing.
        if (!Permission.externalStoragePermission.hasAllPermissions(getContext())) {
            Dialogs.requestFragmentPermission(this, Permission.externalStoragePermission);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected KFile getKFile() {
        // Parses the current preference value as a file reference; its name is reused for the
        // copied file.
        return new KFile.Builder(getValue()).build();
    }

    protected class CopyAsyncTask extends ProgressAsyncTask<Void, Void, File> {
        public CopyAsyncTask() {
            super(BitmapIntentFragment.this.getEditorActivity(), R.string.editor_dialog_loading);
        }

        @Override
        protected File doInBackground(Void... params) {
            // The copy is written under the current file's name in the bitmaps directory.
            File dstFile = new File(KEnv.getDirectory("bitmaps"), BitmapIntentFragment.this.getKFile().getName());
            try {
                File tempFile = BitmapIntentFragment.this.getTempBitmapFile(BitmapIntentFragment.this.getEditorActivity());
                FileHelper.copyFile(tempFile, dstFile);
                // The temp file is deleted only after a successful copy.
                tempFile.delete();
            } catch (IOException e) {
                KLog.warn(BitmapIntentFragment.logTag, "Unable to copy file", e);
                KEnv.showError(getContext2(), e);
            }
            // dstFile is returned even when the copy failed; onPostExecute then decides by whether
            // the file exists.
            return dstFile;
        }

        @Override
        protected void onPostExecute(File picture) {
            super.onPostExecute(picture);
            if (picture == null || !picture.exists()) {
                KEnv.showSnackbarFromResource(BitmapIntentFragment.this.getActivity(), R.string.error_bitmap_import);
            } else {
                String savedBitmap = "bitmaps/" + picture.getName();
                // The value is cleared first and then set. For a current value naming a.png, the
                // copy is written as a.png in the bitmaps directory, and the saved path is built
                // from bitmaps/a.png.
                BitmapIntentFragment.this.saveValue("");
                BitmapIntentFragment.this.saveValue(new KFile.Builder().setPath(savedBitmap).build().getPath());
            }
            // The dialog closes whether or not the import worked.
            BitmapIntentFragment.this.closeDialog();
        }
    }
}
