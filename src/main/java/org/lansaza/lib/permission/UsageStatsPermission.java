/*
 * Represents usage-stats access, deciding grant state through the app-ops service instead of the
 * base per-string check. A MODE_DEFAULT result falls back to the manifest permission check on API
 * 23 and above. The class maps a grant to a new FLAG_CONNECTION content flag and is never relevant
 * for any preset.
 */
package org.lansaza.lib.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import res.R;

public class UsageStatsPermission extends AppPermission {
    /**
     * Fixed per class once RequestCodes.next is called at class load.
     */
    private static final int REQUEST_CODE = RequestCodes.next();

    @Override
    public boolean isGranted(@NonNull Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // If no AppOpsManager is available, the permission is reported as not granted.
        if (appOpsManager == null)
            return false;
        // checkOpNoThrow returns a mode for this process's uid and package instead of throwing on
        // a failed check.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Fallback to check higher permission
           return !ApiUtils.isAtLeastApi(23)
                   || context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Every other mode, such as MODE_IGNORED or MODE_ERRORED, means not granted; only
            // MODE_ALLOWED means granted.
            return mode == AppOpsManager.MODE_ALLOWED;
        }
    }

    /**
     * The RequiresApi annotation restricts this method to API 23 and above.
     */
    @Override
    @RequiresApi(api = 23)
    @NonNull
    public String[] getPermissions() {
        return new String[]{
                android.Manifest.permission.PACKAGE_USAGE_STATS,
        };
    }


    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_usagestats);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_usagestats_desc);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // A new ContentFlags object wrapping FLAG_CONNECTION is built on every call.
        return new ContentFlags(ContentFlags.FLAG_CONNECTION);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_account_network;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_data_usage;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Returns false for every preset.
        return false;
    }
}
