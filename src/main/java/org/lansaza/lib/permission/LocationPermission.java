/*
 * Describes foreground location access for the AppPermission flow. Both its granted check and its
 * relevance depend on whether weather location slot 0 uses GPS. It requests fine and coarse
 * location and supplies an icon, strings and a request code. On grant it enables the LOCATION
 * broker and returns the LOCATION flag, the same steps BackgroundLocationPermission takes.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class LocationPermission extends AppPermission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public boolean isGranted(@NonNull Context context) {
        // Only weather location slot 0 is checked, and while it is a fixed (non-GPS) location the
        // permission counts as granted.
        boolean weatherEnabled = WeatherPrefs.Statics.get(context).getLocation(0).isGPS();
        // With GPS in use, only ACCESS_COARSE_LOCATION is checked, although getPermissions also
        // requests fine location. So a grant of coarse location alone counts as granted.
        return !weatherEnabled
                || super.isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public @NonNull String[] getPermissions() {
        // Both are requested together, and the list does not vary by Android version.
        return new String[] {
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION };
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_map_marker;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_location;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_location_rationale);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_location);
    }

    /**
     * Meant for a worker thread: the LOCATION broker is cast to LocationBroker and enabled without
     * re-checking the grant.
     */
    @Override
    @WorkerThread
    public ContentFlags onGranted(@NonNull Context context) {
        ((LocationBroker) BrokerManager.getInstance(context).getBroker(BrokerType.LOCATION)).setEnabled(true);
        return ContentFlags.LOCATION;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // The context is reached through the preset's root module, so the preset needs a root
        // module with a usable context.
        Context context = preset.getRootModule().getKContext().getContext();
        // Offered only when the preset uses location and weather location slot 0 is GPS.
        return (preset.getUpdateFlags().needsLocationData() &&
                WeatherPrefs.Statics.get(context).getLocation(0).isGPS());
    }

}
