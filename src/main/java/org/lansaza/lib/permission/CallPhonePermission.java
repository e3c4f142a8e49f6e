/*
 * Describes the permission to place phone calls: the single CALL_PHONE Android permission, its
 * icon, title and rationale strings, and a request code. It asks for no follow-up work once
 * granted, and is shown only for presets whose feature flags include the checked value.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

import resources.R;

public class CallPhonePermission extends AppPermission {

    /**
     * Static, so it is taken from IdGenerator once per class load and every instance, including
     * AppPermission.CALL_PHONE, reports the same code.
     */
    private static final int requestCode = IdGenerator.nextId();

    @Override
    public @NonNull String[] getPermissions() {
        // A fresh one-element array on each call, so the base class's grant check and request
        // loops each cover exactly this one permission.
        return new String[]{Manifest.permission.CALL_PHONE};
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_phone_outgoing;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_call;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_call_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_call);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        return ContentFlags.NONE;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        return preset.getFeatureFlags().hasFeature(65536);
    }
}
