package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.engine.R;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.utils.UniqueStaticID;

/**
 * Abstraction class for unread module
 */
public class UnreadPermission extends Permission {

    private static final int permissionId = UniqueStaticID.nextId();

    @Override
    public boolean isEnabled(Preset preset) {
        return preset.getFeatureFlags().hasFlag(0x8000);
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_email_open;
    }

    @Override
    public String getRationale(Context context) {
        return context.getString(R.string.permission_unread_rationale);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.permission_unread_state);
    }

    @Override
    public KUpdateFlags onGranted(Context context) {
        return KUpdateFlags.CALENDAR;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                "com.google.android.gm.permission.READ_CONTENT_PROVIDER",
        };
    }

    @Override
    public int getId() {
        return permissionId;
    }

    @Override
    protected boolean isPermissionAvailable(Context context, String permission) {
        // The Gmail provider permission only exists when Gmail is installed
        if ("com.google.android.gm.permission.READ_CONTENT_PROVIDER".equals(permission)
                && !PackageHelper.isPackageInstalled(context, "com.google.android.gm")) {
            return false;
        }

        return super.isPermissionAvailable(context, permission);
    }

}
