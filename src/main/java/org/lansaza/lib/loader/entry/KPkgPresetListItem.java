/*
 * Header entry for one package source, created by PresetListProvider.addProvider with that
 * package's timestamp. Its title and description come from the package's "kustom_pack_title" and
 * "kustom_pack_description" string resources, which are looked up on first use and cached in
 * fields. It never appears in mode 1, and in other modes it appears only while the query is empty.
 */
package org.lansaza.lib.loader.entry;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R;
import org.lansaza.lib.loader.PresetListCallbacks;

public class KPkgPresetListItem extends PresetListItem {

    private final String pkgName;
    /**
     * Filled lazily; when the lookup returns null, the next call tries again.
     */
    private String description;
    private String title;

    public KPkgPresetListItem(Context ctx, String packageName, long timestamp) {
        super(ctx, timestamp);
        this.pkgName = packageName;
    }

    @Override
    public boolean matchesFilter(int baseFilter, String filter) {
        // Mode 1 shows only sdcard content, so package headers are always hidden there.
        if (baseFilter == 1) {
            return false;
        }
        return TextUtils.isEmpty(filter);
    }

    @Override
    public String getSubtitle() {
        if (description == null) {
            description = getPackageString(pkgName, "kustom_pack_description");
        }
        return description;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    /**
     * Unlike file and folder entries, there is no sdcard branch here.
     */
    @Override
    public String getIconPath() {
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
        if (title == null) {
            title = getPackageString(pkgName, "kustom_pack_title");
        }
        return title;
    }

    /**
     * With package p this gives "pkg:p", which KFolderPresetListItem.matchesFilter accepts for
     * folders of p as long as no dir: token is present.
     */
    public String toFilterString() {
        return String.format("%s%s",
                "pkg:",
                pkgName);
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

}
