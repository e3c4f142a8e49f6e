/*
 * Lets the user crop the bitmap the preference points to, using the CropImage library's activity.
 * On first creation, a background task copies the bitmap's local file to the cache temp file,
 * exposes it through the app's FileProvider and starts the cropper with that URI as both source
 * and output. onActivityResult then copies the cropped temp file into the bitmaps directory
 * through the inherited CopyAsyncTask, or reports a crop error. For other request codes it closes
 * the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.FileHelper;

public class BitmapCropFragment extends BitmapIntentFragment {
    private static final String logTag = KLog.getTag(BitmapCropFragment.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.info(logTag, "Starting image editor...");
        // Skipped on recreation, so a rebuilt fragment does not start the cropper a second time.
        if (savedInstanceState == null) {
            new CropAsyncTask().execute(new Void[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && (getActivity() instanceof EditorActivity)) {
            // The request and result codes are compared with the crop library's fixed values; -1
            // below is RESULT_OK.
            if (requestCode == 203) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // On success the cropped image is in the temp file. The copy needs storage
                // permission, and without it a message is shown and the dialog stays open.
                if (resultCode == -1) {
                    if (Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                        new CopyAsyncTask().execute(new Void[0]);
                    } else {
                        KEnv.showMessage(getContext(), "No storage permission!");
                    }
                } else if (resultCode == 204) {
                    Exception error = result.getError();
                    KLog.warn(logTag, "Unable to crop", error);
                    KEnv.showError(getContext(), error);
                    closeDialog();
                }
            } else {
                // Results for any other request close the dialog without saving.
                closeDialog();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CropAsyncTask extends ProgressAsyncTask<Void, Void, Void> {
        public CropAsyncTask() {
            super(BitmapCropFragment.this.getEditorActivity(), R.string.editor_dialog_loading);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the source is the local file for the current preference
            // value.
            File bitmapFile = BitmapCropFragment.this.getRenderModule().getKContext().getFileManager().getLocalFile(BitmapCropFragment.this.getKFile());
            File dstFile = BitmapCropFragment.this.getTempBitmapFile(BitmapCropFragment.this.getEditorActivity());
            try {
                FileHelper.copyFile(bitmapFile, dstFile);
                String authority = KEnv.getInstance().getProviderAuthority();
                // A FileProvider content URI lets the crop activity reach the file in the app's
                // cache directory.
                Uri outputUri = FileProvider.getUriForFile(getContext2(), authority, dstFile);
                // Source and output are the same URI, so the crop replaces the temp copy that
                // CopyAsyncTask later reads.
                CropImage.activity(outputUri).setOutputUri(outputUri).start(BitmapCropFragment.this.getContext(), BitmapCropFragment.this);
            } catch (ActivityNotFoundException anfe) {
                KLog.error(BitmapCropFragment.logTag, "Unable to start image picker", anfe);
            } catch (IOException e) {
                KEnv.showError(BitmapCropFragment.this.getEditorActivity(), e);
                KLog.error(BitmapCropFragment.logTag, "Unable to copy files to edit", e);
            }
            return null;
        }
    }
}
