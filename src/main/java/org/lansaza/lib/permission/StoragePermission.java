/*
 * Describes external storage read and write access for the AppPermission flow, with an icon,
 * strings and a request code. It is relevant to every preset. On grant it broadcasts an SD content
 * change and refreshes SdCardUtils before returning NONE.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;
import org.lansaza.lib.utils.SdCardUtils;

import resources.R;

public class StoragePermission extends AppPermission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        // Read and write access are always requested as one pair.
        return new String[] {
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_sd;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_storage;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_external_storage_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_external_storage);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // The broadcast goes out before SdCardUtils.refresh runs, and its action string must match
        // what receivers register for.
        context.sendBroadcast(new Intent("org.lansaza.action.SD_CONTENT_CHANGED"));
        SdCardUtils.refresh(context);
        return ContentFlags.NONE;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // No preset, feature or version check applies, so every preset gets this permission.
        return true;
    }

}
