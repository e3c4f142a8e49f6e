/*
 * Describes fingerprint use, USE_FINGERPRINT, for the AppPermission flow, with an icon, strings
 * and a request code. Granting changes nothing and returns NONE.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.USE_FINGERPRINT;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class FingerprintPermission extends AppPermission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        return new String[] { USE_FINGERPRINT };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_fingerprint;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_fingerprint;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        // The rationale shown is the permission's description string.
        return context.getString(R.string.permission_fingerprint_desc);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_fingerprint);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        return ContentFlags.NONE;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Ignores the preset entirely: the permission is relevant on every device running Android
        // 6.0 (API 23) or newer, as reported by ApiUtils.
        return ApiUtils.isApiLevelAtLeast(Build.VERSION_CODES.M);
    }

}
