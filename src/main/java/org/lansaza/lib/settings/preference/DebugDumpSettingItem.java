/*
 * Settings entry that, when tapped, builds a debug zip archive in a background task and shows the
 * outcome in a snackbar. The task writes each piece as its own zip entry: version, launcher and
 * pro status text, the preferences as JSON, logcat output read through CrashHelper, the files of
 * two private app directories, an ANR traces file and any stacktrace files in the files directory.
 * The archive goes to the external app directory when storage permission is held, and to the app's
 * files directory otherwise. A failure is reported through CrashHelper, and its message becomes
 * the snackbar text.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import k.a.a.a.b_2;

import org.lansaza.config.BillingConfig;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.LauncherUtils;
import org.lansaza.lib.utils.PackageHelper;

public class DebugDumpSettingItem extends SettingItem {

    public DebugDumpSettingItem(String key) {
        super(key);
    }

    @Override
    public boolean performAction(Context context) {
        // Returning true makes the click handler in SettingItem treat the tap as an update for
        // this row.
        new DumpTask(context, R.string.settings_dump).execute();
        return true;
    }

    @Override
    protected String formatValue(Context context, String value) {
        // Action-only item, so it shows no value as its summary.
        return "";
    }

    /**
     * The String result is the message handed to onPostExecute for the snackbar.
     */
    private static class DumpTask extends ProgressAsyncTask<Void, Void, String> {

        public DumpTask(@NonNull Context context, int titleResource) {
            super(context, titleResource);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Declared outside the try so that the finally block can close the stream whichever
            // step fails.
            ZipOutputStream zipStream = null;
            File zipDebug = null;
            try {
                // Without external storage permission the archive goes to the app's files
                // directory instead.
                if (Permission.externalStoragePermission.hasAllPermissions(getContext())) {
                    zipDebug = new File(KEnv.getExternalDir(""), "debug.zip");
                } else {
                    KEnv.logWarning(getContext(), "No permission to write to SD! Using alternate location");
                    zipDebug = new File(getContext().getFilesDir(), "debug.zip");
                }
                zipStream =
                        new ZipOutputStream(new FileOutputStream(zipDebug));

                // One builder is reused for three entries, and setLength(0) between them keeps
                // each entry holding only its own text.
                StringBuilder builder = new StringBuilder();

                String launcherPackage = LauncherUtils.getHomeLauncherPackage(getContext());

                builder.append("version: ");
                builder.append(KEnv.getVersionName(getContext()));
                builder.append("\n");
                builder.append("launcher: ");
                builder.append(PackageHelper.getAppLabel(getContext(), launcherPackage));
                builder.append(" (");
                builder.append(launcherPackage);
                builder.append(") v");
                builder.append(PackageHelper.getVersionName(getContext(), launcherPackage));
                builder.append("\n");

                builder.append("pro: ");
                builder.append(BillingConfig.companion.get(getContext()).isPro() ? "true" : "false");
                builder.append("\n");

                writeEntry("info.txt", builder.toString(), zipStream);
                // Clearing here keeps the info text out of config.json.
                builder.setLength(0);

                builder.append(KConfig.getInstance(getContext()).getPrefsJson());
                writeEntry("config.json", builder.toString(), zipStream);
                builder.setLength(0);

                // readLogcat appends into the builder, which is why it was cleared just before.
                CrashHelper.companion.readLogcat(builder, 2000);
                writeEntry("log.txt", builder.toString(), zipStream);

                writeDirectory(getContext(), "config", zipStream);
                writeDirectory(getContext(), "services", zipStream);

                // writeFile skips a missing or unreadable file, so the archive simply lacks this
                // entry instead of the task failing.
                writeFile("traces.txt", new File("/data/anr/traces.txt"), zipStream);

                File filesDir = getContext().getFilesDir();
                if (filesDir != null && filesDir.isDirectory()) {
                    File[] files = filesDir.listFiles();
                    for (File file : files) {
                        // Only names ending in ".stacktrace" are added, each under a
                        // "stacktraces/" folder in the archive.
                        if (file.getName().endsWith(".stacktrace")) {
                            writeFile(String.format("stacktraces/%s", file.getName()), file, zipStream);
                        }
                    }
                }

                return String.format("Saved to kustom/%s", zipDebug.getName());

            } catch (Exception e) {
                // Any exception ends the dump early, and its message, which may be null, is
                // returned as the snackbar text.
                CrashHelper.companion.reportException(getContext(), e);
                return e.getMessage();
            } finally {
                // Closing finishes the zip. An error on close is dropped, so it cannot replace the
                // message already being returned.
                if (zipStream != null) {
                    try {
                        zipStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // The snackbar needs an Activity, so with any other context the message is discarded.
            if (getContext() instanceof Activity) {
                KEditorEnv.showSnackbar(((Activity) getContext()), message);
            }
        }

        /**
         * Writes one in-memory string as a complete entry, encoded with the platform default
         * charset. closeEntry must run before the next putNextEntry.
         */
        private static void writeEntry(String name, @NonNull String data, ZipOutputStream zipStream)
                throws IOException {
            zipStream.putNextEntry(new ZipEntry(name));
            zipStream.write(data.getBytes());
            zipStream.closeEntry();
        }

        private static void writeFile(String name, File file, ZipOutputStream zipStream)
                throws IOException {
            // A missing or unreadable source is skipped silently rather than creating an empty
            // entry.
            if (!file.exists() || !file.canRead()) {
                return;
            }
            zipStream.putNextEntry(new ZipEntry(name));
            b_2.a(file, zipStream);
            zipStream.closeEntry();
        }

        /**
         * Context.getDir creates the directory if it does not exist, so the loop may list an empty
         * directory. Only direct entries are listed, with no recursion.
         */
        private static void writeDirectory(@NonNull Context context, String dirname, ZipOutputStream zipStream)
                throws IOException {
            File dir = context.getDir(dirname, Context.MODE_PRIVATE);
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    writeFile(String.format("%s/%s", dirname, file.getName()), file, zipStream);
                }
            }
        }
    }
}
