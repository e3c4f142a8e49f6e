/*
 * Handles an incoming content URI by copying it into a cache file, showing a preview dialog, and
 * on confirmation moving the file into a storage folder. onCreate derives a file name from the URI
 * and starts ImportPresetTask only if storage permission is already granted. The task reads the
 * stream in the background and builds a KFile and PresetInfo from a kfile URI that points at the
 * cache copy. Its onPostExecute shows the preview, whose confirm callback mListener moves the
 * file. Other callbacks finish the activity, and onDestroy deletes whatever is still at the cache
 * path.
 */
package org.lansaza.lib.loader;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import d.a.a.g_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.lansaza.api.preset.SDPresetFile;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.BaseActivity;
import org.lansaza.lib.glide.GlideRequests;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.PresetInfo;
import org.lansaza.lib.task.ProgressTask;
import org.lansaza.lib.utils.PermissionUtils;

public class ImportActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    private static final String TAG = KLog.makeTag(ImportActivity.class);

    /**
     * Cache copy of the incoming file; it stays null when onCreate returns early, which is why
     * onDestroy checks it before deleting.
     */
    private File mImportedFile;

    private g_2.i_2 mListener = new g_2.i_2() {
        @Override
        public void a(g_2 dialog, d.a.a.b which) {
            // Files whose name matches the KOMPONENT pattern go to that type's folder, and all
            // others go to the folder of the current environment type; only the directory changes,
            // the name is kept.
            if (KEnvType.KOMPONENT.matchFileName(mImportedFile.getName())) {
                File folder = KEnv.getStorageDir(KEnvType.KOMPONENT.getFolder());
                mImportedFile.renameTo(new File(folder, mImportedFile.getName()));
            } else {
                File folder = KEnv.getStorageDir(KEnv.getEnvType().getFolder());
                mImportedFile.renameTo(new File(folder, mImportedFile.getName()));
            }
            // The dismiss listener is cleared before dismissing, so that if the activity was
            // registered as this dialog's listener, onDismiss cannot finish it before the
            // completion dialog is shown.
            dialog.setOnDismissListener(null);
            dialog.dismiss();

            g_2.a builder = new g_2.a(ImportActivity.this);
            builder.F(R.string.action_import);
            builder.f(R.string.dialog_imported);
            builder.B(android.R.string.ok);
            builder.k(ImportActivity.this);
            // The activity ends only when this callback runs; after a successful move, onDestroy
            // finds nothing left at the old cache path.
            builder.A((dialog1, which1) -> {
                dialog1.dismiss();
                ImportActivity.this.finish();
            });
            builder.D();
        }
    };

    @SuppressLint("StaticFieldLeak")
    private class ImportPresetTask extends ProgressTask {

        PresetInfo presetInfo = null;
        KFile loadedPreset = null;

        ImportPresetTask() {
            super(ImportActivity.this, R.string.action_import);
        }

        /**
         * Runs on the background thread through doInBackground; presetInfo and loadedPreset are
         * set only when the stream opens and every step succeeds, otherwise they stay null.
         */
        protected Void importFile() {
            Uri uri = getIntent().getData();
            if (uri != null) {
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    if (is != null) {
                        // The stream and the cache file are passed to c; onPostExecute later
                        // judges success only by whether that file exists and is readable.
                        m.a.a.a.b.c(is, mImportedFile);
                        is.close();
                        String presetUri = Uri.parse(String.format("kfile://%s/%s/%s",
                                KFileConfig.get(ImportActivity.this).getHosts()[0], "cache", mImportedFile.getName())).toString();
                        KFile.Builder builder = new KFile.Builder(ImportActivity.this);
                        builder.setUri(presetUri);
                        loadedPreset = builder.build();
                        presetInfo = new PresetInfo.Builder(loadedPreset, mImportedFile.getName()).build();
                    }
                } catch (IOException e) {
                    KLog.error(TAG, "Unable to load preset from stream", e);
                    // Deleting the partial copy makes onPostExecute take its failure branch
                    // instead of showing a preview.
                    mImportedFile.delete();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled import leaves nothing to show, so the activity closes and onDestroy
            // removes the cache file.
            ImportActivity.this.finish();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            // Every failure that leaves no readable file stops here with a toast, before
            // presetInfo, which may still be null, is read.
            if (!mImportedFile.exists() || !mImportedFile.canRead()) {
                KEnv.showToast(ImportActivity.this.getApplicationContext(), R.string.dialog_import_failed);
                ImportActivity.this.finish();
                return;
            }

            // Build dialog view
            View view = View.inflate(ImportActivity.this, R.layout.kw_dialog_import, null);

            ((TextView) view.findViewById(R.id.title)).setText(presetInfo.getTitle());
            TextView desc = (TextView) view.findViewById(R.id.desc);
            // The description comes first, followed by a newline, then the author; with only an
            // author the text is just the author, and with neither it is empty.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(presetInfo.getDescription())) {
                builder.append(presetInfo.getDescription());
                builder.append("\n");
            }
            if (!TextUtils.isEmpty(presetInfo.getAuthor())) {
                builder.append(presetInfo.getAuthor());
            }
            desc.setText(builder.toString());

            ((GlideRequests) Glide.with(ImportActivity.this))
                    .j()
                    .t0(true)
                    .p0(new SDPresetFile(mImportedFile))
                    .i0((ImageView) view.findViewById(R.id.preview));

            g_2.a dialogBuilder = new g_2.a(ImportActivity.this);
            dialogBuilder.F(R.string.action_import);
            dialogBuilder.B(R.string.action_import);
            dialogBuilder = dialogBuilder
                    .v(R.string.action_cancel);
            dialogBuilder.j(view, true);
            // Only mListener moves the file; the lambda given to y finishes the activity, so the
            // file stays in cache until onDestroy deletes it.
            dialogBuilder.A(mListener);
            dialogBuilder.k(ImportActivity.this);
            dialogBuilder.y((dialog, which) -> ImportActivity.this.finish());
            dialogBuilder.D();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return importFile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null || getIntent().getData() == null) {
            KLog.warning(TAG, "Called import activity without valid data");
            finish();
            return;
        }

        // Drops extra text between the type extension and .zip, so clock.kabc(1).zip becomes
        // clock.kabc.zip, while names without that pattern pass through unchanged.
        String filename = getIntent()
                .getData()
                .getLastPathSegment()
                .trim()
                .replaceAll("\\.(k...)[^\\.]*\\.zip", ".$1.zip");
        // Keep only the file name so the copy stays inside the cache folder
        filename = new File(filename).getName();

        // Without permission the import is not started here and mImportedFile stays null.
        if (!Permission.STORAGE.isGranted(this)) {
            PermissionUtils.request(this, Permission.STORAGE);
            return;
        }

        // The copy always lands in the cache storage folder; mListener later moves it out.
        mImportedFile = new File(KEnv.getStorageDir("cache"), filename);
        new ImportPresetTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a confirmed move the old path is empty, so in practice this removes only copies
        // that were never confirmed.
        if (mImportedFile != null) {
            mImportedFile.delete();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog dismissal that reaches this activity ends the import.
        finish();
    }

    @Override
    @NotNull
    public String getPageName() {
        return "import";
    }
}
