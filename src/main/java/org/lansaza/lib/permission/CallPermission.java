/*
 * Describes outgoing-call access, CALL_PHONE, through the Permission base instead of
 * AppPermission, so its overrides differ. getIconFont, getTarget and isAvailableFor stand where
 * the other classes here use getIcon, onGranted and isRelevantFor.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.CALL_PHONE;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class CallPermission extends Permission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        return new String[] { CALL_PHONE };
    }

    @Override
    public IIcon getIconFont() {
        return CommunityMaterial.a_2.cmd_phone_outgoing;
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

    /**
     * Granting asks for no content update: the target is NONE_FLAGS.
     */
    @Override
    public UpdateFlags getTarget(@NonNull Context context) {
        return UpdateFlags.NONE_FLAGS;
    }

    /**
     * Available only when the preset's features, read through getFeatures rather than
     * getFeatureFlags, contain 65536.
     */
    @Override
    public boolean isAvailableFor(@NonNull Preset preset) {
        return preset.getFeatures().hasFeature(65536);
    }

}
