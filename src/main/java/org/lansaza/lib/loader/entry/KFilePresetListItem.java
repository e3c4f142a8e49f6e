/*
 * Represents one preset file from a package provider or an sdcard path. Display text comes from a
 * PresetInfo that loadInfo fetches once and caches; until its callback fires, author, subtitle,
 * category and size fall back to defaults or to the file name. The package name decides the icon,
 * the title, the featured flag and what deleting does: sdcard entries delete the file, this app's
 * own entries cannot be removed, and other packages are uninstalled. matchesFilter combines the
 * base mode with query tokens that can narrow the list by package or folder.
 */
package org.lansaza.lib.loader.entry;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import b.a.a.l;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import k.a.a.b.g_2;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.api.preset.PresetInfoLoader;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.firebase.FeaturedList;
import org.lansaza.lib.loader.PresetListCallbacks;
import org.lansaza.lib.preset.KFilePresetFile;
import org.lansaza.lib.render.PresetInfoFlags;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.PackageHelper;

public class KFilePresetListItem extends PresetListItem {

    private static final String TAG = KLog.tag(KFolderPresetListItem.class);
    private final KFile file;
    private final String packageName;
    private final String folder;
    /**
     * Computed once from packageName in the constructor.
     */
    private final boolean onSdCard;
    /**
     * When false, author, subtitle and category ignore any loaded info.
     */
    private final boolean useInfo;

    /**
     * Null until loadInfo's callback stores a result; every getter that uses it checks for null
     * first.
     */
    private PresetInfo presetInfo;

    public KFilePresetListItem(Context ctx, String packageName, KFile file, String folder, boolean useInfo, long timestamp) {
        super(ctx, timestamp);
        this.packageName = packageName;
        this.onSdCard = KFile.isSdCard(packageName);
        this.file = file;
        this.useInfo = useInfo;
        this.folder = folder;
    }

    private boolean isOnSdCard() {
        return onSdCard;
    }

    /**
     * Menu item 1 (delete) is always present. Item 2 appears only when loaded info names an
     * author, and it opens a market search that combines the callbacks' current query with that
     * author.
     */
    @Override
    public void showMenu(View button, PresetListCallbacks callbacks) {
        PopupMenu menu = new PopupMenu(button.getContext(), button);
        MenuBuilder builder = new MenuBuilder(button.getContext(), menu.getMenu());
        builder.addItem(1, R.string.action_delete, CommunityMaterial.a_2.cmd_delete);
        String author = (presetInfo != null) ? presetInfo.getAuthor() : "";
        if (!TextUtils.isEmpty(author)) {
            builder.addItem(2,
                    String.format("%s %s", getContext().getString(R.string.action_more_from), author),
                    CommunityMaterial.a_2.cmd_dots_horizontal);
        }

        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                confirmDelete(button.getContext(), callbacks);
            } else if (item.getItemId() == 2) {
                KEditorEnv.openMarketSearch(button.getContext(),
                        String.format("%s %s", callbacks != null ? callbacks.getQuery() : "", author));
            }
            return true;
        });
        menu.show();
    }

    /**
     * Returns the info's description rather than its author; empty when info is unused or not
     * loaded.
     */
    @Override
    public String getAuthor() {
        if (useInfo && presetInfo != null) {
            return presetInfo.getDescription();
        }
        return "";
    }

    /**
     * Returns the info's author, or the unknown-module string when info is unused or not yet
     * loaded.
     */
    @Override
    public String getSubtitle() {
        if (useInfo && presetInfo != null)
            return presetInfo.getAuthor();
        return getContext().getString(R.string.module_unknown_title);
    }

    /**
     * Picks the icon in this order: the sdcard folder icon, the base folder icon for this app's
     * own package, resource 0 of another package, and finally this app's resource 0 when
     * packageName is null.
     */
    @Override
    public String getIconPath() {
        if (isOnSdCard()) {
            return KEditorEnv.buildResUri(getContext().getPackageName(), R.drawable.ic_folder_sd);
        }
        if (getContext().getPackageName().equals(packageName)) {
            return KEditorEnv.buildResUri(packageName, R.drawable.ic_folder_base);
        }
        if (packageName != null) {
            return KEditorEnv.buildResUri(packageName, 0);
        }
        return KEditorEnv.buildResUri(getContext().getPackageName(), 0);
    }

    @Override
    public String getTitle() {
        if (isOnSdCard()) {
            return getContext().getString(R.string.kustom_pack_sd_title);
        }
        return getPackageString(packageName, "kustom_pack_title");
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    /**
     * Hidden files get priority -1; all others keep the base priority.
     */
    @Override
    public int getPriority() {
        if (file.isHidden()) {
            return -1;
        }
        return super.getPriority();
    }

    /**
     * A positive width set on the entry takes precedence; otherwise the loaded info's width is
     * used, or 0 before info loads.
     */
    @Override
    public int getWidth() {
        if (super.getWidth() > 0) {
            return super.getWidth();
        }
        return (presetInfo != null) ? presetInfo.getWidth() : 0;
    }

    /**
     * Thumbnails are files inside the preset: komponents use a fixed name, and other presets
     * choose landscape or portrait by the screen orientation at the time of each call.
     */
    @Override
    public String getThumbnailPath() {
        if (file.isKomponent()) {
            return new KFile.Builder()
                    .parent(file)
                    .path("komponent_thumb.jpg")
                    .build()
                    .toUriString();
        }
        String thumbnailName = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                "preset_thumb_landscape.jpg" : "preset_thumb_portrait.jpg";
        return new KFile.Builder()
                .parent(file)
                .path(thumbnailName)
                .build()
                .toUriString();
    }

    @Override
    public int getHeight() {
        if (super.getHeight() > 0) {
            return super.getHeight();
        }
        return (presetInfo != null) ? presetInfo.getHeight() : 0;
    }

    @Override
    public String getCategory() {
        return (useInfo && presetInfo != null) ?
                presetInfo.getTitle() : file.getName();
    }

    /**
     * Sdcard entries report true unless they are legacy autosaves; all others return
     * FeaturedList.isNotFeatured for their package.
     */
    @Override
    public boolean isFeatured() {
        if (isOnSdCard()) {
            return !isLegacyAutosave();
        }
        return FeaturedList.isNotFeatured(getContext(), packageName);
    }

    /**
     * True only when loaded info has a version above the running app's version code; false before
     * info loads.
     */
    public boolean isNewerVersion() {
        return presetInfo != null && presetInfo.getVersion() > KEnv.getVersionCode(getContext());
    }

    public KFile getFile() {
        return file;
    }

    /**
     * Only entries in a folder named "autosave", in any case, can qualify. For those, missing
     * info, a version of 322000000 or lower, or flag 2 in the info flags marks the entry as
     * legacy.
     */
    public boolean isLegacyAutosave() {
        if ("autosave".equalsIgnoreCase(folder)) {
            return presetInfo == null
                    || presetInfo.getVersion() <= 322_000_000
                    || new PresetInfoFlags(presetInfo).hasFlag(2);
        }
        return false;
    }

    @Override
    public boolean matchesFilter(int baseFilter, String filter) {
        // Mode 3 accepts every entry before any sdcard or query check.
        if (baseFilter == 3) {
            return true;
        }

        // Mode 1 keeps only sdcard items, mode 2 only the others
        if ((baseFilter == 2 && isOnSdCard())
                || (baseFilter == 1 && !isOnSdCard())) {
            return false;
        }

        if (TextUtils.isEmpty(filter)) {
            // Without a query only root items match, except in mode 2
            return TextUtils.isEmpty(folder) || baseFilter == 2;
        }

        filter = filter.toLowerCase();
        String[] query = g_2.a(filter, ' ');
        // Each token must pass its branch: a single failing branch rejects the entry, and only
        // reaching the end of the loop accepts it.
        for (String match : query) {
            match = match.trim();
            if (g_2.a((CharSequence) match)) {
                continue;
            }
            if (g_2.f((CharSequence) match, (CharSequence) "pkg:")) {
                if (!g_2.d((CharSequence) match, (CharSequence) ("pkg:" + packageName))) {
                    return false;
                }
            } else if (g_2.f((CharSequence) match, (CharSequence) "dir:")) {
                if (!g_2.d((CharSequence) match, (CharSequence) ("dir:" + folder))) {
                    return false;
                }
            } else if (presetInfo != null && g_2.b((CharSequence) getCategory(), (CharSequence) match)) {
                continue;
            } else if (presetInfo != null || !g_2.b((CharSequence) file.getName(), (CharSequence) match)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a load only when no info is cached; when info is already present the callback is
     * never invoked.
     */
    @Override
    public void loadInfo(final InfoCallback callback) {
        if (presetInfo == null) {
            PresetInfoLoader
                    .create(new KFilePresetFile(file))
                    .load(getContext(), info -> {
                        presetInfo = info;
                        callback.onLoaded();
                    });
        }
    }

    /**
     * The delete dialog depends on the source. Sdcard entries show the file path and get
     * android.R.string.ok with a handler that deletes the file. This app's own entries show a
     * message and get no OK action. Other packages get OK with a handler that uninstalls the
     * package.
     */
    private void confirmDelete(final Context context, final PresetListCallbacks callbacks) {
        l.a_2 builder = new l.a_2(context);
        builder.f(R.string.action_delete);
        builder.c(android.R.string.cancel);
        builder.a( (dialog) -> {
            if (callbacks != null) {
                callbacks.onLoadingChanged(true);
            }
        });

        if (isOnSdCard()) {
            builder.a(R.string.dialog_uninstall_delete, file.getPath());
            builder.e(android.R.string.ok);
            builder.d((dialog, which) -> file.delete());
        } else if (context.getPackageName().equals(packageName)) {
            builder.a(R.string.dialog_uninstall_builtin);
        } else {
            builder.a(R.string.dialog_uninstall_pkg, packageName);
            builder.e(android.R.string.ok);
            builder.d((dialog, which) -> {
                PackageHelper.uninstallPackage(context, packageName);
            });
        }
        builder.d();
    }
}
