/*
 * Builds a sorted list of preset entries from three sources: this app's own content provider, the
 * content providers of other installed packages that answer intentAction, and, when external
 * storage permission is held, each path from KConfig.getConfigFiles(). reloadIfNeeded drives
 * reload, which clears items and hasEmptyProvider, fills items through addProvider and
 * addFolderItems, then sorts the list and sets loaded. Each source adds its root-level preset
 * files under dirName. For each subfolder that holds matching files it also adds a folder header
 * followed by those files. getItems exposes the shared list as a read-only view, so callers see
 * later reloads and clearItems in place.
 */
package org.lansaza.lib.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.loader.entry.KFilePresetListItem;
import org.lansaza.lib.loader.entry.KFolderPresetListItem;
import org.lansaza.lib.loader.entry.KPkgPresetListItem;
import org.lansaza.lib.loader.entry.PresetListItem;
import org.lansaza.lib.permission.Permission;

public class PresetListProvider {

    private static final String TAG = KLog.tag(PresetListProvider.class);
    private final KFileFilter fileFilter;
    private final KFolderFilter folderFilter;
    private final String intentAction;
    private final String dirName;
    private final KFile.NameFilter nameFilter;
    private final Context context;

    /**
     * Shared result list that reload and clearItems mutate in place, so views returned by getItems
     * stay tied to this same instance.
     */
    private final ArrayList<PresetListItem> items;
    /**
     * Set by addProvider when a provider outside the sdcard passes the skip check only through its
     * folders, meaning it has no root-level preset files; reset at the start of each reload.
     */
    private boolean hasEmptyProvider = false;
    /**
     * Becomes true only after a full reload finishes and is never reset, even by clearItems.
     */
    private boolean loaded = false;

    protected PresetListProvider(Context context, String intentAction, String dirName, String fileSuffix) {
        this.items = new ArrayList<>();
        this.context = context.getApplicationContext();
        this.dirName = dirName;
        this.intentAction = intentAction;
        this.fileFilter = new KFileFilter(fileSuffix);
        this.folderFilter = new KFolderFilter();
        // Lowercases the name and removes every ".zip" before checking the suffix, so with
        // fileSuffix "abc" the name "Foo.ABC.zip" becomes "foo.abc" and matches. The suffix itself
        // is not lowercased, so a suffix containing uppercase letters never matches.
        this.nameFilter = name -> name != null
                && name.toLowerCase().replaceAll("\\.zip", "").endsWith(fileSuffix);
    }

    /**
     * Rebuilds the list from scratch: this app's provider is added first with timestamp 0, then
     * other packages, then sdcard paths. Collections.sort is stable, so entries with the same
     * container flag and timestamp keep this insertion order after sorting.
     */
    private void reload() {
        hasEmptyProvider = false;
        items.clear();

        // Add base
        addProvider(context.getPackageName(), KEnv.getInstance().getProviderAuthority(), 0);

        // Add other packages (addProvider registers hasEmptyProvider)
        PackageManager pm = context.getPackageManager();
        // Other packages are found by querying content providers that answer intentAction. Each
        // one's timestamp is the modification time of its APK file (sourceDir), so more recently
        // installed packages sort ahead of other entries of the same kind.
        Intent intent = new Intent(intentAction);
        // Any exception, for example NameNotFoundException from getApplicationInfo, ends the whole
        // scan of other packages; entries added before it stay in the list.
        try {
            List<ResolveInfo> infos = pm.queryIntentContentProviders(intent, 0);
            if (infos != null) {
                for (ResolveInfo info : infos) {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(info.providerInfo.packageName, 0);
                    if (info.providerInfo != null && info.providerInfo.authority != null) {
                        addProvider(
                                info.providerInfo.packageName,
                                info.providerInfo.authority,
                                new File(applicationInfo.sourceDir).lastModified());
                    } else {
                        KLog.warn(TAG, "Found activity with no provider at: " + info.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Lookup errors are ignored
        }

        KConfig config = KConfig.getInstance(context);

        // Only look at files on sdcard with an access enabled
        if (Permission.externalStoragePermission.hasAllPermissions(context)) {
            // Each config path is used as a KFile authority, and its entries take file or folder
            // modification times as timestamps instead of an APK time.
            for (String configPath : config.getConfigFiles()) {
                addFolderItems(configPath);
            }
        }

        // Containers (package and folder headers) come first, and within each group newer
        // timestamps come first, as PresetListItem.compareTo defines.
        Collections.sort(items);
        loaded = true;
    }

    protected List<PresetListItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    protected KFile.NameFilter getNameFilter() {
        return nameFilter;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reloads on first use or when forced; otherwise keeps the current list untouched.
     */
    protected void reloadIfNeeded(boolean reloadAnyway) {
        if (reloadAnyway || !loaded) {
            reload();
        }
    }

    /**
     * Empties the list without resetting loaded, so isLoaded still reports true and getItems
     * returns an empty view until the next reload.
     */
    protected void clearItems() {
        items.clear();
    }

    /**
     * Same listing as addProvider, but for a config path: no package header is added, root files
     * are stamped with their own modification time, and folder files with their folder's
     * modification time. The parameter named packageName holds the config path.
     */
    private void addFolderItems(String packageName) {
        KFile modulesDir = new KFile.Builder()
                .authority(packageName)
                .path(dirName)
                .build();

        KFile[] presetFiles = modulesDir.list(context, nameFilter);
        for (KFile module : presetFiles) {
            items.add(new KFilePresetListItem(
                    context, packageName, module, null, true, module.toFile().lastModified()));
        }

        KFile[] folderPresetFiles = modulesDir.list(context, KFile.NameFilter.FOLDERS);
        for (KFile folder : folderPresetFiles) {
            KFile[] modules = folder.list(context, nameFilter);
            // Empty subfolders add nothing, not even a header, so each header's count equals the
            // number of file entries that follow it.
            if (modules.length > 0) {
                items.add(new KFolderPresetListItem(context, packageName, folder.getName(), modules.length));
                for (KFile module : modules) {
                    items.add(new KFilePresetListItem(context, packageName, module, folder.getName(), true, folder.toFile().lastModified()));
                }
            }
        }

    }

    /**
     * Lists dirName under the provider authority and skips the provider entirely when it has
     * neither matching files nor subfolders. Otherwise it adds a KPkgPresetListItem header, then
     * the root files stamped with the provider timestamp, then each nonempty subfolder as a header
     * plus its files stamped with the folder's modification time. A provider whose subfolders are
     * all empty still gets its header.
     */
    @SuppressLint("MissingPermission")
    private void addProvider(String packageName, String providerUri, long timestamp) {
        KFile modulesDir = new KFile.Builder()
                .authority(providerUri)
                .path(dirName)
                .build();
        KFile[] presetFiles = modulesDir.list(context, nameFilter);
        KFile[] folders = modulesDir.list(context, KFile.NameFilter.FOLDERS);

        KLog.debug(TAG,"Adding provider: %s/%s, results: %s [%s/*.%s], folders %s",
                packageName,
                providerUri,
                presetFiles.length,
                dirName,
                fileFilter.suffix,
                folders.length);

        if (presetFiles.length == 0 && folders.length == 0) {
            KLog.debug(TAG,"Skipped %s/%s, no results!", packageName, providerUri);
            return;
        }

        items.add(new KPkgPresetListItem(context, packageName, timestamp));
        for (KFile module : presetFiles) {
            items.add(new KFilePresetListItem(context, packageName, module, null, true, timestamp));
        }
        // Reaching this point with no root files means the provider passed the skip check only
        // through its folders; sdcard authorities are excluded from the flag.
        hasEmptyProvider |= (presetFiles.length == 0 && !KFile.isSdCard(providerUri));

        for (KFile folder : folders) {
            // Reuses the locals for each subfolder, so presetFiles no longer holds the root files
            // after this point.
            modulesDir = folder;
            presetFiles = modulesDir.list(context, nameFilter);
            if (presetFiles.length > 0) {
                items.add(new KFolderPresetListItem(context, packageName, folder.getName(), presetFiles.length));
                for (KFile module : presetFiles) {
                    items.add(new KFilePresetListItem(context, packageName, module, folder.getName(), true, folder.toFile().lastModified()));
                }
            }
        }
    }

    private static class KFolderFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name != null && !name.matches(".*\\.(k...)(\\.zip)?(/.*)?");
        }
    }

    /**
     * Applies the same suffix test as nameFilter, in FilenameFilter form; its suffix field is also
     * read by the debug log in addProvider.
     */
    protected static class KFileFilter implements FilenameFilter {
        private final String suffix;

        public KFileFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name != null
                    && name.toLowerCase().replaceAll("\\.zip", "").endsWith(suffix);
        }
    }
}
