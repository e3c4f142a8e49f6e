/*
 * Describes the background location permission to the AppPermission flow: the manifest permission
 * to request, its icon, title and rationale strings, a request code, and when it applies. The
 * request list depends on the Android version, and the granted check depends on both the version
 * and the build type. So on older devices nothing is requested and the permission reads as
 * granted. Granting enables the location broker and returns the LOCATION content flag.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class BackgroundLocationPermission extends AppPermission {

    /**
     * Assigned once when the class initializes, so every instance reports the same code through
     * getRequestCode.
     */
    private final static int requestCode = RequestCodes.next();

    @Override
    public boolean isGranted(@NonNull Context context) {
        // Below Android 10, or outside a Play build, this returns true without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BuildEnv.isPlayBuild()) {
            // ACCESS_BACKGROUND_LOCATION is only required on android 10+ and for play build
            return super.isPermissionGranted(context, ACCESS_BACKGROUND_LOCATION);
        }
        return true;
    }

    @Override
    public @NonNull String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ACCESS_BACKGROUND_LOCATION is only required on android 10+
            return new String[] { ACCESS_BACKGROUND_LOCATION };
        }
        return new String[] { };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_map_marker;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_bglocation;
    }

    /**
     * The request prompt reuses the rationale, so both show the same string.
     */
    @Override
    public String getRequestMessage(@NonNull Context context) {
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
     * Annotated for a worker thread. It casts the LOCATION broker to LocationBroker, enables it
     * without re-checking the grant, and returns LOCATION.
     */
    @Override
    @WorkerThread
    public ContentFlags onGranted(@NonNull Context context) {
        ((LocationBroker) BrokerManager.getInstance(context).getBroker(BrokerType.LOCATION)).setEnabled(true);
        return ContentFlags.LOCATION;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Relevance depends only on the preset's feature flags containing 524288.
        return preset.getFeatureFlags().hasFeature(524288);
    }

}
