/*
 * List setting for choosing a music player package, where an empty value stands for automatic.
 * Each tap runs a background task that queries receivers of the media button broadcast and builds
 * deduplicated titles and package names. The task then installs them as the list and opens the
 * base list dialog. The summary resolves the stored package to an app label and caches the last
 * package and label, so it can skip PackageManager lookups when the value has not changed.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.utils.PackageHelper;

public class MusicPlayerSettingItem extends ListSettingItem {

    private static final String tag = KLog.getTag(MusicPlayerSettingItem.class);

    /**
     * Cache for formatValue, reset to empty strings when the stored value is empty.
     */
    private CharSequence playerLabel;
    private String playerPackage;

    public MusicPlayerSettingItem(String key) {
        super(key);
    }

    @Override
    public boolean performAction(Context ctx) {
        new FillerTask(ctx, R.string.editor_dialog_loading).execute();
        return true;
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        if (!TextUtils.isEmpty(value)) {
            // Looks up the package again only when the value differs from the cached package or
            // the cached label is empty.
            if (!value.equals(playerPackage) || TextUtils.isEmpty(playerLabel)) {
                try {
                    ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(value, 0);
                    if (info != null) {
                        this.playerPackage = value;
                        this.playerLabel = PackageHelper.getAppLabel(ctx, value);
                        return playerLabel.toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is no longer installed shows its raw package name.
                    return value;
                }
            }
            return playerLabel.toString();
        }
        // Clearing the cache means a later non-empty value always triggers a fresh lookup.
        this.playerPackage = "";
        this.playerLabel = "";
        return ctx.getString(R.string.settings_player_automatic);
    }

    private class FillerTask extends ProgressAsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute. Each tap creates a new task with
         * fresh lists.
         */
        final List<String> titles = new ArrayList<>();
        final List<String> packages = new ArrayList<>();

        public FillerTask(Context ctx, int msgId) {
            super(ctx, msgId);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The automatic entry comes first with an empty package, so it matches formatValue's
            // empty case and the base default of the first value.
            titles.add(getContext().getString(R.string.settings_player_automatic));
            packages.add("");

            PackageManager pm = getContext().getPackageManager();
            CharSequence name;
            List<ResolveInfo> ris = pm.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0);
            for (ResolveInfo ri : ris) {
                if (ri.activityInfo != null) {
                    String pkgName = ri.activityInfo.packageName;
                    // A package is listed once even if it has several media button receivers.
                    if (!packages.contains(pkgName)) {
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                            // Label fallback order: the application label, then the receiver's own
                            // label, then the bare package name.
                            name = ai.loadLabel(pm);
                        } catch (Exception e) {
                            KLog.logWarning(tag, "Unable to resolve app name from pkg: " + e.getMessage());
                            name = null;
                        }
                        if (TextUtils.isEmpty(name)) {
                            try {
                                name = ri.activityInfo.loadLabel(pm);
                            } catch (Exception e) {
                                KLog.logWarning(tag, "Unable to resolve activity name: " + e.getMessage());
                            }
                            if (TextUtils.isEmpty(name)) {
                                name = pkgName;
                            }
                        }
                        titles.add(name.toString());
                        packages.add(pkgName);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list is rebuilt on every tap, so newly installed players appear.
            MusicPlayerSettingItem.this.setEntriesAndValues(titles, packages);
            // Calls ListSettingItem.performAction to show the dialog. Calling this class's
            // override would start another FillerTask.
            MusicPlayerSettingItem.super.performAction(getContext());
        }
    }
}
