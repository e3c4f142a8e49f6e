package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.engine.R;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.UniqueStaticID;
import org.lansaza.lib.utils.UpgradeHelper;

/**
 * Abstraction class for the External Storage permission
 */
public class ExternalStoragePermission extends Permission {

    private final static int permissionId = UniqueStaticID.nextId();

    @Override
    public boolean isEnabled(Preset preset) {
        return true;
    }

    @Override
    public String[] getPermissions() {
        return new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_sd;
    }

    @Override
    public String getRationale(Context context) {
        return context.getString(R.string.permission_external_storage_rationale);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.permission_external_storage);
    }

    @Override
    public KUpdateFlags onGranted(Context context) {
        // Broadcast that the SD content changed
        Intent intent = new Intent("org.lansaza.action.SD_CONTENT_CHANGED");
        context.sendBroadcast(intent);
        // Run the upgrade helper
        UpgradeHelper.upgradeInBackground(context);
        return KUpdateFlags.NONE;
    }

    @Override
    public int getId() {
        return permissionId;
    }
}
