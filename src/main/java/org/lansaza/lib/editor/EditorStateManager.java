/*
 * Keeps the editor's saved state files, stored as restore points, in a private "editor" directory,
 * with one subdirectory for each widget or instance. Every public method starts from
 * listStateFiles, which returns the "preset*.json" files newest first. An index into that list
 * therefore means the same file in listRestoreLabels, openRestoreStream and hasNewerState.
 * newRestoreFile trims the list to ten before naming a new file. deleteOlderStates and
 * hasNewerState compare file times against the config's last-modified time.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.ocpsoft.prettytime.PrettyTime;

class EditorStateManager {
    private static final String logTag = KLog.makeLogTag(EditorStateManager.class);

    /**
     * reply is an index into the newest-first list, so 0 opens the latest state. An index out of
     * range or a file that cannot be opened returns null.
     */
    static InputStream openRestoreStream(Context context, KContext.RenderInfo renderInfo, int reply) {
        File[] files = listStateFiles(context, renderInfo);
        if (files.length > reply) {
            try {
                return new FileInputStream(files[reply]);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Labels come out in the same order as listStateFiles, so the chosen label's index can go
     * straight to openRestoreStream.
     */
    static String[] listRestoreLabels(Context context, KContext.RenderInfo renderInfo) {
        File[] files = listStateFiles(context, renderInfo);
        String[] names = new String[files.length];
        PrettyTime pt = new PrettyTime();
        pt.d(new Date(System.currentTimeMillis()));

        for (int i = 0; i < files.length; i++) {

            if (isManualSave(files[i])) {
                names[i] = String.format("%s %s",
                        context.getString(R.string.editor_dialog_restore_manual),
                        pt.b(new Date(lastModifiedOf(files[i]))));
            } else {
                names[i] = String.format("%s %s",
                        context.getString(R.string.editor_dialog_restore_auto),
                        pt.b(new Date(lastModifiedOf(files[i]))));
            }
        }
        return names;
    }

    /**
     * Only the first listed file is checked. With no state files the state time stays 0, so the
     * result is false unless the config time is negative.
     */
    static boolean hasNewerState(Context context, KContext.RenderInfo renderInfo) {

        long screenLastModified = KConfig.getInstance(context).getConfigLastModified(renderInfo);
        File[] files = listStateFiles(context, renderInfo);
        long statesLastModified = 0;

        if (files.length > 0) {
            statesLastModified = lastModifiedOf(files[0]);
        }

        if (statesLastModified > screenLastModified) {
            // Both times are logged in seconds, divided down from milliseconds.
            KLog.info(logTag, "Loading state as more recent than on screen copy: %d > %d",
                    statesLastModified / 1000, screenLastModified / 1000);
            return true;
        }
        return false;
    }

    private EditorStateManager() {
    }

    @SuppressLint("DefaultLocale")
    private static File getStateDir(Context context, KContext.RenderInfo renderInfo) {
        File dir = context.getDir("editor", 0);
        if (renderInfo.getType() != 0) {
            if (renderInfo.getWidgetId() != 0) {
                dir = new File(dir, String.format("%010d", renderInfo.getWidgetId()));
            } else {
                dir = new File(dir, String.format("n%09d", renderInfo.getInstanceId()));
            }

            if (!dir.exists() && !dir.mkdir()) {
                // If the subdirectory cannot be created, the shared base directory is used so
                // callers still get a usable location.
                return context.getDir("editor", 0);
            }
        }
        return dir;
    }

    private static File[] listStateFiles(Context context, KContext.RenderInfo renderInfo) {
        File[] files = getStateDir(context, renderInfo).listFiles(
                (dir, name) -> {
                    if (name == null) {
                        return false;
                    }

                    if (!name.startsWith("preset")) {
                        return false;
                    }

                    if (!name.endsWith(".json")) {
                        return false;
                    }

                    return true;
                });
        // File ordering compares path names. Names hold the millisecond time, so reverse order
        // puts the newest first while timestamps have equal digit counts.
        Arrays.sort(files, Collections.reverseOrder());
        return files;
    }

    /**
     * Deletes all but the ten newest restore points and returns the file for a new one
     */
    static File newRestoreFile(Context context, KContext.RenderInfo renderInfo, boolean force) {
        // Files at index 10 and later are deleted, keeping the ten newest. With the returned file
        // that makes up to eleven once it is written.
        File[] files = listStateFiles(context, renderInfo);
        if (files.length > 10) {
            for (int i = 10; i < files.length; i++) {
                files[i].delete();
            }
        }
        return new File(getStateDir(context, renderInfo), buildFileName(renderInfo, force));
    }

    /**
     * Deletes each listed state whose modification time is at or after the config's last-modified
     * time.
     */
    static void deleteOlderStates(Context context, KContext.RenderInfo renderInfo) {
        long onDiskTime = KConfig.getInstance(context).getConfigLastModified(renderInfo);
        for (File state : listStateFiles(context, renderInfo)) {
            if (lastModifiedOf(state) >= onDiskTime) {
                state.delete();
            }
        }
    }

    private static long lastModifiedOf(File file) {
        return (file == null) ? 0 : file.lastModified();
    }

    // State files are named "preset.<time>.<m|a>.json", "m" marking a manual save
    private static boolean isManualSave(File file) {
        if (file == null) {
            return false;
        }

        // "preset.123.m.json" splits into preset, 123, m, json, so parts[2] is "m" and the file
        // counts as a manual save.
        String[] parts = file.getName().split("\\.");
        if (parts.length < 3) {
            return false;
        }

        try {
            return parts[2].equalsIgnoreCase("m");
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("DefaultLocale")
    private static String buileManualFileName(KContext.RenderInfo renderInfo) {
        long time = System.currentTimeMillis();

        return String.format("preset.%s.m.json", time);
    }

    @SuppressLint("DefaultLocale")
    private static String buileAutoFileName(KContext.RenderInfo renderInfo, boolean force) {
        long time = System.currentTimeMillis();

        return String.format("preset.%s.a.json", time);
    }


    /**
     * force picks the manual "m" marker, otherwise the automatic "a" marker, and isManualSave
     * later reads this marker back.
     */
    private static String buildFileName(KContext.RenderInfo renderInfo, boolean force) {
        if (force) {
            return buileManualFileName(renderInfo);
        } else {
            return buileAutoFileName(renderInfo, force);
        }
    }

}
