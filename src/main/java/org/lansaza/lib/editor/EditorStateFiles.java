/*
 * Saves, lists, prunes and reopens editor preset state files, each named
 * "preset.<millis>.<a|m>.json", inside the app-private "editor" directory or a per-instance or
 * per-variant subdirectory of it. Each public helper first resolves that directory from the render
 * state and lists matching files newest first, so index 0 always means the most recent save.
 * Restore labels and openStateStream share that ordering, which lets a label's position be passed
 * back as the index of the file to open. The configuration timestamp held in AppSettings decides
 * which saves are purged and whether a save is newer than what is on screen.
 */
package org.lansaza.lib.editor;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Static helpers to store, list and restore editor preset states
 */
class EditorStateFiles {

    private static final int maxFiles = 10;
    private static final String logTag = AppLogger.tagFor(EditorStateFiles.class);

    private EditorStateFiles() {
        // Static helpers only
    }

    /**
     * Returns a filename that can be used for new App save state. No guarantee that it doesn't exist.
     *
     * @param context extension context
     */
    static File newStateFile(Context context,
                             KContext.RenderState renderState,
                             boolean isManual) {
        // 1. Clean up any superfluous files
        File[] files = listStateFiles(context, renderState);
        // Names sort in reverse, so with equal-length millisecond stamps the newest file is at
        // index 0. Indexes 0 to 8 are kept, so the new file, added afterwards, makes 10 at most.
        if (files.length >= maxFiles) {
            for (int i = maxFiles - 1; i < files.length; i++) {
                files[i].delete();
            }
        }

        // 2. Return new file
        File stateDir = getStateDir(context, renderState);
        // The file is only named here, not created; the render state picks the directory, and the
        // caller writes the content.
        return new File(stateDir, buildFileName(renderState, isManual));
    }

    /**
     * Purge the app state files for this config set unless older than timestamp in settings
     *
     * @param context extension context
     */
    static void purgeStaleFiles(Context context, KContext.RenderState renderState) {
        File[] files = listStateFiles(context, renderState);
        long timestamp = AppSettings.getInstance(context).getConfigTimestamp(renderState);
        for (File file : files) {
            // Don't delete if older than the timestamp
            if (lastModifiedOrZero(file) < timestamp) {
                continue;
            }
            file.delete();
        }
    }

    @SuppressLint("DefaultLocale")
    private static File getStateDir(Context context,
                                    KContext.RenderState renderState) {
        // getDir creates the private "editor" directory if needed; it is the fallback whenever no
        // subdirectory applies.
        File appStateDir = context.getDir("editor", Context.MODE_PRIVATE);
        // A subdirectory is used only when the variant version is non-zero.
        if (renderState.getVariantVersion() != 0) {
            File destDir;
            if (renderState.getInstanceId() != 0) {
                // Instance ids are zero-padded to ten digits, so 42 becomes "0000000042".
                destDir = new File(appStateDir, String.format("%010d", renderState.getInstanceId()));
            } else {
                // Without an instance, the variant id gets an "n" prefix and nine digits, so 7
                // becomes "n000000007" and cannot collide with an instance folder name.
                destDir = new File(appStateDir, String.format("n%09d", renderState.getVariantId()));
            }

            // If the subdirectory cannot be created, states go to the root directory instead.
            if (destDir.exists() || destDir.mkdir()) {
                return destDir;
            }
        }
        // No instance
        return appStateDir;
    }

    private static File[] listStateFiles(Context context,
                                         KContext.RenderState renderState) {
        File stateDir = getStateDir(context, renderState);
        FilenameFilter filter = (dir, name) -> {
            // Filter out anything that doesn't start and end correctly
            return (name != null && name.startsWith("preset") && name.endsWith(".json"));
        };
        File[] files = stateDir.listFiles(filter);
        // File compares by path, so reversing the order puts larger millisecond stamps first.
        Arrays.sort(files, Collections.reverseOrder());
        return files;
    }

    static String[] getRestoreLabels(Context context,
                                     KContext.RenderState renderState) {
        // Labels come out in the same order as the files, so the index the user picks can be
        // passed straight to openStateStream.
        File[] files = listStateFiles(context, renderState);
        String[] stateNames = new String[files.length];
        PrettyTime pt = new PrettyTime();
        // Ages are phrased relative to the moment the labels are built, for example "3 minutes
        // ago".
        pt.setReference(new Date(System.currentTimeMillis()));
        for (int i = 0; i < files.length; i++) {
            stateNames[i] = String.format("%s %s",
                    isManualState(files[i])
                            ? context.getString(R.string.editor_dialog_restore_manual)
                            : context.getString(R.string.editor_dialog_restore_auto),
                    pt.format(new Date(lastModifiedOrZero(files[i]))));
        }
        return stateNames;
    }

    @SuppressLint("DefaultLocale")
    private static String buildFileName(KContext.RenderState renderState, boolean isManual) {
        // Splitting the result on dots gives "preset", the millisecond stamp, the mode flag and
        // "json", which is the layout isManualState reads.
        return String.format("preset.%s.%s.json",
                System.currentTimeMillis(),
                isManual ? "m" : "a");
    }

    private static long lastModifiedOrZero(File file) {
        if (file == null) return 0;
        return file.lastModified();
    }

    /**
     * latestState indexes the newest-first list, so 0 opens the latest save; the caller owns and
     * must close the returned stream.
     */
    static InputStream openStateStream(Context context,
                                       KContext.RenderState renderState,
                                       int latestState) {
        File[] files = listStateFiles(context, renderState);
        // An index past the end, or a file that cannot be opened, gives null.
        if (files.length > latestState) {
            try {
                return new FileInputStream(files[latestState]);
            } catch (Exception e) {
                // No state to restore
            }
        }
        return null;
    }

    private static boolean isManualState(File file) {
        if (file == null) return false;
        String[] parts = file.getName().split("\\.");
        if (parts.length < 3) {
            return false;

        }
        try {
            // The third dot-separated part holds the mode flag, matched without regard to case.
            return parts[2].equalsIgnoreCase("m");
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isSavedStateNewer(Context context,
                                     KContext.RenderState renderState) {
        long timestamp = AppSettings.getInstance(context).getConfigTimestamp(renderState);
        File[] files = listStateFiles(context, renderState);
        // Only the newest file matters; with no files the save time is 0 and the method returns
        // false.
        long lastSave = files.length > 0 ? lastModifiedOrZero(files[0]) : 0;
        if (lastSave > timestamp) {
            // Both times are logged in seconds.
            AppLogger.infoFormat(logTag, "Loading state as more recent than on screen copy: %d > %d",
                    lastSave / 1000, timestamp / 1000);
            return true;
        }
        return false;
    }
}
