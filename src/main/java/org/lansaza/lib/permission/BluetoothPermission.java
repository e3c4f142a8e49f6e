/*
 * Describes the Bluetooth permission for the AppPermission flow. It picks the manifest permission
 * by Android version and supplies an icon, strings, a request code and a preset feature check.
 * Granting changes no broker and only returns a content flag.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.BLUETOOTH_CONNECT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class BluetoothPermission extends AppPermission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        // Android 12 (API 31) and newer use BLUETOOTH_CONNECT, and older releases use
        // BLUETOOTH_ADMIN. The lint suppression covers naming a newer constant, which is a
        // compile-time string; the version check keeps older devices on BLUETOOTH_ADMIN.
        @SuppressLint("InlinedApi") String permCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH_ADMIN;
        return new String[] { permCode };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_google_nearby;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_bluetooth;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_bt_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_bt);
    }

    /**
     * Returns BIT_32 without enabling any broker or checking the grant.
     */
    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        return ContentFlags.BIT_32;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Applies only when the preset's feature flags contain 1048576.
        return preset.getFeatureFlags().hasFeature(1048576);
    }

}
