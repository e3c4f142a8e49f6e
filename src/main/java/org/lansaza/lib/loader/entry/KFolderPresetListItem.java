/*
 * Header entry for a subfolder of a package or sdcard source; it carries the number of matching
 * files found there and timestamp 0. It has no thumbnail, category, author or menu. toFilterString
 * produces the "pkg: dir:" query form that refers to its contents.
 */
package org.lansaza.lib.loader.entry;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.loader.PresetListCallbacks;
import org.lansaza.lib.utils.StringHelper;

public class KFolderPresetListItem extends PresetListItem {

    private final String folderName;
    private final String pkgName;
    private final int fileCount;

    public KFolderPresetListItem(Context context, String pkgName, String folderName, int fileCount) {
        super(context, 0);
        this.pkgName = pkgName;
        this.folderName = folderName;
        this.fileCount = fileCount;
    }

    /**
     * In mode 1 only sdcard folders appear, and only while the query is empty. In every other mode
     * the folder appears only for a query that contains "pkg:" plus its package and no "dir:"
     * anywhere. For example, "pkg:a.b" shows the folders of package a.b, while "pkg:a.b dir:x"
     * hides them. Because the check uses contains, "pkg:a.bc" also matches package a.b.
     */
    @Override
    public boolean matchesFilter(int baseFilter, String filter) {
        if (baseFilter == 1) {
            return KFile.isSdCard(pkgName) && TextUtils.isEmpty(filter);
        }
        return !TextUtils.isEmpty(filter)
                && pkgName != null
                && filter.contains(String.format("%s%s", "pkg:", pkgName))
                && !filter.contains("dir:");
    }

    /**
     * A count of 3 gives "3 " followed by the localized items string.
     */
    @Override
    public String getSubtitle() {
        return String.format("%d %s", fileCount, getContext().getString(R.string.load_preset_items));
    }

    @Override
    public String getAuthor() {
        return null;
    }

    /**
     * Uses the same icon order as file entries: sdcard, this app's package, another package, then
     * the fallback.
     */
    @Override
    public String getIconPath() {
        if (KFile.isSdCard(pkgName)) {
            return KEditorEnv.buildResUri(getContext().getPackageName(), R.drawable.ic_folder_sd);
        }
        if (getContext().getPackageName().equals(pkgName)) {
            return KEditorEnv.buildResUri(pkgName, R.drawable.ic_folder_base);
        }
        if (pkgName != null) {
            return KEditorEnv.buildResUri(pkgName, 0);
        }
        return KEditorEnv.buildResUri(getContext().getPackageName(), 0);
    }

    @Override
    public String getTitle() {
        return StringHelper.formatTitle(folderName);
    }

    /**
     * With package p and folder f this gives "pkg:p dir:f", which uses the same prefixes that
     * KFilePresetListItem.matchesFilter looks for.
     */
    public String toFilterString() {
        return String.format("%s%s %s%s",
                "pkg:", pkgName,
                "dir:", folderName);
    }

    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public boolean isFile() {
        return false;
    }
    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    @Override
    public void showMenu(View button, PresetListCallbacks callbacks) {

    }

    public boolean isOnSdCard() {
        return KFile.isSdCard(pkgName);
    }
}
