/*
 * Hands the bitmap the preference points to to an external image editor the user chooses, then
 * stores the edited result. On first creation, a background task copies the local bitmap to the
 * cache temp file, shares it through the FileProvider and starts an EDIT chooser with that URI as
 * both data and output. A successful result with request code 2 runs the inherited CopyAsyncTask;
 * any other result closes the dialog without saving.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.FileHelper;

public class BitmapEditFragment extends BitmapIntentFragment {
    private static final String logTag = KLog.getTag(BitmapEditFragment.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.info(logTag, "Starting image editor...");
        // Skipped on recreation, so a rebuilt fragment does not open the editor chooser again.
        if (savedInstanceState == null) {
            new EditAsyncTask().execute(new Void[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && (getActivity() instanceof EditorActivity)) {
            // Success still needs storage permission for the copy, and without it a message is
            // shown and the dialog stays open.
            if (resultCode == -1 && requestCode == 2) {
                if (Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                    new CopyAsyncTask().execute(new Void[0]);
                } else {
                    KEnv.showMessage(getContext(), "No storage permission!");
                }
            } else {
                closeDialog();
            }
        }
    }

    private class EditAsyncTask extends ProgressAsyncTask<Void, Void, Void> {
        public EditAsyncTask() {
            super(BitmapEditFragment.this.getEditorActivity(), R.string.editor_dialog_loading);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent intent;
            File bitmapFile = BitmapEditFragment.this.getRenderModule().getKContext().getFileManager().getLocalFile(BitmapEditFragment.this.getKFile());
            File dstFile = BitmapEditFragment.this.getTempBitmapFile(BitmapEditFragment.this.getEditorActivity());
            // No editor is started when the preference has no local file.
            if (bitmapFile != null) {
                try {
                    FileHelper.copyFile(bitmapFile, dstFile);
                    String authority = KEnv.getInstance().getProviderAuthority();
                    Uri outputUri = FileProvider.getUriForFile(getContext2(), authority, dstFile);
                    intent = new Intent("android.intent.action.EDIT");
                    intent.setDataAndType(outputUri, "image/*");
                    // 3 combines FLAG_GRANT_READ_URI_PERMISSION (1) and
                    // FLAG_GRANT_WRITE_URI_PERMISSION (2), so the editor may read and overwrite
                    // the shared file.
                    intent.setFlags(3);
                    // The output extra names the same file, so the edited image ends up where
                    // CopyAsyncTask reads it.
                    intent.putExtra("output", outputUri);
                    // 2 is the request code checked in onActivityResult, and the chooser lets the
                    // user pick which editor handles the intent.
                    BitmapEditFragment.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
                } catch (ActivityNotFoundException anfe) {
                    KLog.error(BitmapEditFragment.logTag, "Unable to start image picker", anfe);
                } catch (IOException e) {
                    KEnv.showError(BitmapEditFragment.this.getEditorActivity(), e);
                    KLog.error(BitmapEditFragment.logTag, "Unable to copy files to edit", e);
                }
            }
            return null;
        }
    }
}
