/*
 * Browses the external storage directory in a list dialog and reports one chosen file through
 * FileSelectCallback. The constructor lists the start directory, and show() builds the dialog with
 * this object as its item callback. From then on, onSelection changes currentDir on each tap,
 * re-lists entries and pushes the new title and items into the same open dialog. The
 * showParentEntry flag and the entries array must stay in step, because list positions are shifted
 * by one whenever the "..." row is present.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePicker implements MaterialDialog.ListCallback {

    /**
     * True while currentDir has a parent, which puts a "..." row at list position 0.
     */
    private boolean showParentEntry = true;

    private File currentDir;

    /**
     * Snapshot of currentDir's listing, in FileSorter order, that list positions index into.
     */
    private File[] entries;

    private final FilenameFilter filter;

    private final FileSelectCallback callback;

    public FilePicker(FileSelectCallback callback, FilenameFilter filter) {
        this.callback = callback;
        this.filter = filter;
        this.currentDir = Environment.getExternalStorageDirectory();
        this.entries = listEntries();
    }

    /**
     * Names starting with "." are skipped, except "..". Directories are always kept, and files
     * only when the filter accepts them. When listFiles returns null, for example for an
     * unreadable directory, the result is an empty array.
     */
    private File[] listEntries() {
        File[] allFiles = currentDir.listFiles();
        List<File> entries = new ArrayList<>();
        if (allFiles != null) {
            for (File file : allFiles) {
                if (file.getName().startsWith(".") &&
                        !file.getName().equals("..")) {
                    continue;
                }
                if (file.isDirectory()) {
                    entries.add(file);
                } else if (filter.accept(currentDir, file.getName())) {
                    entries.add(file);
                }
            }
        }
        Collections.sort(entries, new FileSorter());

        return entries.toArray(new File[entries.size()]);
    }

    public void show(Context context) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.title(currentDir.getAbsolutePath());
        b.items(getEntryNames());
        b.itemsCallback(this);
        b.negativeText(android.R.string.cancel);
        b.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        // The list stays open while folders are browsed; a picked file or cancel dismisses it.
        b.autoDismiss(false);
        b.build().show();
    }

    private String[] getEntryNames() {
        // Example: with three entries and a parent row, names has length 4 and entries[0] lands at
        // index 1.
        String[] names = new String[entries.length + (showParentEntry ? 1 : 0)];
        if (showParentEntry) {
            names[0] = "...";
        }
        for(int i=0; i<entries.length; i++) {
            names[i + (showParentEntry ? 1 : 0)] = entries[i].getName();
        }
        return names;
    }

    @Override
    public void onSelection(MaterialDialog md, View view, int position, CharSequence text) {
        // Position 0 is the "..." row only when showParentEntry is set; the row disappears once
        // the new directory has no parent.
        if (showParentEntry && position == 0) {
            currentDir = currentDir.getParentFile();
            showParentEntry = currentDir.getParent() != null;
        } else {
            // Subtracts the parent-row offset to map the list position back into entries.
            File selected = entries[position - (showParentEntry ? 1 : 0)];
            if (selected.isDirectory()) {
                currentDir = selected;
                showParentEntry = true;
            } else {
                callback.onFileSelected(selected);
                md.dismiss();
            }
        }
        // Runs on every path, so a picked file also re-lists its directory and updates the dialog
        // it has just dismissed.
        entries = listEntries();
        md.setTitle(currentDir.getAbsolutePath());
        md.setItems(getEntryNames());
    }

    /**
     * Places files before directories, since a directory against a file compares as greater.
     * Within each group, names are ordered by case-sensitive String.compareTo, so "Zeta" sorts
     * before "alpha".
     */
    private static class FileSorter implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.isDirectory() && rhs.isFile()) {
                return 1;
            }
            if (rhs.isDirectory() && lhs.isFile()) {
                return -1;
            }
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    public interface FileSelectCallback {
        public void onFileSelected(File file);
    }
}
