/*
 * Wraps one preset file found in a category and reads its metadata, thumbnail and delete handling
 * on demand. The file is opened through a KFileManager rooted at its own URI, and entries inside
 * it are fetched by name. Files ending in "komp.zip" use the komponent entries, and all others use
 * the preset entries. getInfo caches what it reads, so later calls to matchesQuery do not read the
 * file again.
 */
package org.lansaza.lib.loader;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.e;
import com.afollestad.materialdialogs.g;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KFileManager;
import org.lansaza.lib.R;
import org.lansaza.lib.render.RenderPreset;
import org.lansaza.lib.utils.DialogHelper;

/**
 * Simple layer that represent a single loadable preset
 */
class PresetListItem {

    private final PresetListCategory category;
    private final KFile file;
    private final boolean deletable;

    /**
     * Null until getInfo first reads a result.
     */
    private RenderPreset.Info info;
    private KFileManager fileManager;

    protected PresetListItem(PresetListCategory category, KFile file, boolean deletable) {
        this.category = category;
        this.file = file;
        this.deletable = deletable;
    }

    /**
     * Created once per item and shared by the thumbnail and info lookups.
     */
    private KFileManager getFileManager(Context ctx) {
        if (fileManager == null) {
            fileManager = new KFileManager(ctx, file.getUri().toString());
        }
        return fileManager;
    }

    public String getThumbnailPath(Context ctx) {
        if (file.toString().toLowerCase().endsWith("komp.zip")) {
            return getFileManager(ctx).getFile("", "komponent_thumb.jpg").getUri().toString();
        }
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; any other value picks the
        // portrait thumbnail.
        int orientation = ctx.getResources().getConfiguration().orientation;
        String thumbName = (orientation == 2) ? "preset_thumb_landscape.jpg" : "preset_thumb_portrait.jpg";
        return getFileManager(ctx).getFile("", thumbName).getUri().toString();
    }

    /**
     * Chooses one of three dialogs. A local file can be deleted after confirmation. A preset from
     * this app's own package only gets a notice with a cancel button. A preset from any other
     * package offers to uninstall that package.
     */
    public void confirmDelete(final Context ctx, final PresetListCallbacks callbacks) {
        if (getFile().isLocal()) {
            DialogHelper.create(ctx).setTitle(R.string.action_delete)
                    .setFormattedMessage(R.string.dialog_uninstall_delete,
                            getFile().getName())
                    .setNegativeButton(android.R.string.cancel)
                    .setPositiveButton(android.R.string.ok)
                    .setCallback(new g() {
                        @Override
                        public void a(e dialog) {
                            super.a(dialog);
                            // The file is deleted before onPresetDeleted runs; callbacks may be
                            // null.
                            getFile().delete();
                            if (callbacks != null) {
                                callbacks.onPresetDeleted();
                            }
                        }
                    })
                    .show();
        } else if (ctx.getPackageName().equals(getCategory().getPackageName())) {
            DialogHelper.create(ctx).setTitle(R.string.action_delete)
                    .setMessage(R.string.dialog_uninstall_builtin)
                    .setNegativeButton(android.R.string.cancel)
                    .show();
        } else {
            DialogHelper.create(ctx).setTitle(R.string.action_delete)
                    .setFormattedMessage(R.string.dialog_uninstall_pkg,
                            getCategory().getPackageName())
                    .setNegativeButton(android.R.string.cancel)
                    .setPositiveButton(android.R.string.ok)
                    .setCallback(new g() {
                        @Override
                        public void a(e dialog) {
                            super.a(dialog);
                            KEditorEnv.uninstallPackage(ctx, getCategory().getPackageName());
                        }
                    })
                    .show();
        }
    }

    public boolean isDeletable() {
        return deletable;
    }

    /**
     * An empty filter matches everything. Otherwise a case-insensitive substring test runs on the
     * title or description, e.g. "clock" matches "Big Clock". The first call may read the file
     * through getInfo.
     */
    public boolean matchesQuery(Context ctx, CharSequence filter) {
        boolean res = true;
        if (!TextUtils.isEmpty(filter)) {
            filter = filter.toString().toLowerCase();
            String title = getInfo(ctx).getTitle();
            String desc = getInfo(ctx).getDescription();
            res = (!TextUtils.isEmpty(title) && title.toLowerCase().contains(filter))
                || (!TextUtils.isEmpty(desc) && desc.toLowerCase().contains(filter));
        }
        return res;
    }

    public KFile getFile() {
        return file;
    }

    public RenderPreset.Info getInfo(Context ctx) {
        // Only a non-null result is kept; if readInfo returns null, the next call reads the file
        // again.
        if (info == null) {
            KFileManager fm = getFileManager(ctx);
            info = RenderPreset.readInfo( file.toString().toLowerCase().endsWith("komp.zip")
                    ? fm.read(fm.getFile("", "komponent.json"))
                    : fm.read(fm.getFile("", "preset.json")));
        }
        return info;
    }

    public PresetListCategory getCategory() {
        return category;
    }
}
