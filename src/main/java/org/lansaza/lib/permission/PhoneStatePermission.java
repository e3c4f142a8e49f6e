/*
 * Represents the phone-state permission, mapping a grant to the SIGNAL content flag and using a
 * signal icon.
 */
package org.lansaza.lib.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import res.R;

public class PhoneStatePermission extends AppPermission {
    /**
     * Drawn once when the class loads, so the code stays fixed for the process lifetime and is
     * shared by all instances.
     */
    private static final int REQUEST_CODE = RequestCodes.next();

    @Override
    @NonNull
    public String[] getPermissions() {
        return new String[]{
                android.Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_phone_state);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_phone_state_rationale);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // A grant maps to the SIGNAL content flag.
        return ContentFlags.SIGNAL;
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_signal;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_signal;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Either condition alone suffices: the build-wide feature switch being on, or the preset's
        // update flags including 4096.
        return BuildEnv.getInstance().isFeaturedEnabled()
                || preset.getUpdateFlags().hasFlags(4096)
                ;
    }
}
