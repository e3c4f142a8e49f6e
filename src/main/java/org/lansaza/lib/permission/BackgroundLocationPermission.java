package org.lansaza.lib.permission;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.p1_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

/**
 * Background location access, which from Android 10 (Q) is a runtime permission separate from
 * foreground location.
 */
public class BackgroundLocationPermission extends Permission {

    /**
     * Taken once when the class loads, so every instance reports the same code.
     */
    private final static int requestCode = RequestCodes.next();

    @Override
    public boolean isGranted(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BuildEnv.isPlayBuild()) {
            // ACCESS_BACKGROUND_LOCATION is only required on android 10+ and for play build
            return super.isPermissionGranted(context, ACCESS_BACKGROUND_LOCATION);
        }
        // Below Q, or outside a Play build, the permission counts as granted and is never checked.
        return true;
    }

    @Override
    public @NonNull String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ACCESS_BACKGROUND_LOCATION is only required on android 10+
            return new String[] { ACCESS_BACKGROUND_LOCATION };
        }
        // Empty below Q, because the permission does not exist before API 29.
        return new String[] { };
    }

    @Override
    public IIcon getIconFont() {
        return CommunityMaterial.a_2.cmd_map_marker;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_bglocation;
    }

    @Override
    public String getRequestMessage(@NonNull Context context) {
        // The request message reuses the rationale text.
        return getRationale(context);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_location_background_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_location_background);
    }

    /**
     * Besides returning the location flags, this enables the location broker as a side effect.
     */
    @Override
    @p1_2
    public UpdateFlags getTarget(@NonNull Context context) {
        ((LocationBroker) BrokerManager.of(context).get(BrokerType.LOCATION)).setEnabled(true);
        return UpdateFlags.LOCATION_FLAGS;
    }

    @Override
    public boolean isAvailableFor(@NonNull Preset preset) {
        return preset.getFeatures().hasFeature(524288);
    }

}
