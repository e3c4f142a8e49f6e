/*
 * Describes one source of presets, identified by a package name and a content authority. It
 * supplies the title, description, icon, item count and filter test used by the spinner and the
 * loader. The "all" entry, the SD authority and this app's own package use local resources. Other
 * packages are looked up through PackageManager, with fixed text or a generic icon as the fallback
 * when lookup fails.
 */
package org.lansaza.lib.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.atermenji.android.iconicdroid.icon.MaterialIcons;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

/**
 * Represent Kustom Pack / KFileProvider
 */
class PresetListCategory {

    private static final String TAG = KLog.makeLogTag(PresetListCategory.class);

    private final String packageName;
    private final String authority;

    /**
     * Set by the loader after listing files and shown in the collapsed spinner row.
     */
    private int count = 0;

    /**
     * Obtain a resource string from a give package
     */
    private String getStringFromPackage(Context context, String res) {
        // Looks the string up by name in the category package's own resources. A missing package
        // or resource yields the literal "Error".
        Resources resources = getPackageResources(context, packageName);
        if (resources != null) {
            int nameId = resources.getIdentifier(res, "string", packageName);
            if (nameId != 0) {
                return resources.getString(nameId);
            }
        }
        return "Error";
    }

    /**
     * Return a Resources for a given package
     */
    private static Resources getPackageResources(Context context, String packageName) {
        // A null or empty name returns null without calling PackageManager. Any lookup failure is
        // logged and also gives null.
        if (packageName != null && packageName.length() > 0) {
            try {
                KLog.debug(TAG, "Fetching resources for %s", packageName);
                return context.getPackageManager().getResourcesForApplication(packageName);
            } catch (Exception e) {
                KLog.error(TAG, "Unable to get package resources", e);
                return null;
            }
        }
        return null;
    }

    protected PresetListCategory(String packageName, String authority) {
        this.packageName = packageName;
        this.authority = authority;
    }

    /**
     * The "all" category has no authority and reports "org.lansaza.all" in its place.
     */
    public String getAuthority() {
        if (authority != null)
            return authority;
        return "org.lansaza.all";
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAvailable(Context ctx) {
        // SD categories count as available without a package check; every other category depends
        // on its package.
        if (KFile.isSdAuthority(authority))
            return true;
        return KEnv.isPackageAvailable(ctx, packageName);
    }

    /**
     * An empty or "org.lansaza.all" scope matches everything. Otherwise a category matches on an
     * exact authority, or, for non-SD categories, when the lowercased scope appears in the package
     * name. For example, scope "Com.Pack" matches "com.pack.extra".
     */
    public boolean matchesFilter(String packageScope) {
        return TextUtils.isEmpty(packageScope)
                || "org.lansaza.all".equals(packageScope)
                || packageScope.equals(authority)
                || (!KFile.isSdAuthority(authority) && packageName.contains(packageScope.toLowerCase()));
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle(Context context) {
        // Checks run in order, so the "all" entry wins before the SD test. Every other pack reads
        // its "kustom_pack_title" string.
        if ("org.lansaza.all".equals(packageName))
            return context.getString(R.string.load_preset_all);
        else if (KFile.isSdAuthority(authority))
            return context.getString(R.string.kustom_pack_sd_title);
        return getStringFromPackage(context, "kustom_pack_title");
    }

    public int getCount() {
        return count;
    }

    public String getDescription(Context context) {
        if ("org.lansaza.all".equals(packageName))
            return context.getString(R.string.load_preset_all);
        else if (KFile.isSdAuthority(authority))
            return context.getString(R.string.kustom_pack_sd_description);
        return getStringFromPackage(context, "kustom_pack_description");
    }

    public Drawable getIcon(Context context) {
        // Order: launcher icon for "all", SD folder, base folder for this app's own package, then
        // the package's application icon. A null package name, or one that is not found, falls
        // through to the generic info icon.
        if ("org.lansaza.all".equals(packageName))
            return context.getResources().getDrawable(R.mipmap.ic_launcher);
        else if (KFile.isSdAuthority(authority))
            return context.getResources().getDrawable(R.drawable.ic_folder_sd);
        else  if (context.getPackageName().equals(packageName))
            return context.getResources().getDrawable(R.drawable.ic_folder_base);

        if (packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                return packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return KEditorEnv.getIcon(MaterialIcons.INFO, context);
    }
}
