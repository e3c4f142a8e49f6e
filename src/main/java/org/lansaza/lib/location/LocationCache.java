package org.lansaza.lib.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.Logger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.aqi.AqException;
import org.lansaza.lib.extensions.ContextExtensionsKt;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.weather.WeatherException;

/**
 * Fixed slots of location data. updateFromLocation only updates slot 0. getLocation and
 * updateLocation lock on TAG.
 */
public class LocationCache {

    private static final String TAG = Logger.tagFor(LocationCache.class);

    public static final int MAX_LOCATIONS = 4;

    @SerializedName("locations")
    private final LocationData[] locations = new LocationData[MAX_LOCATIONS];

    /**
     * id must be in 0..MAX_LOCATIONS-1. Nothing checks this here, so other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public LocationData getLocation(Context context, int id) {
        LocationPreference settings = WeatherPrefs.Statics.get(context).getLocation(id);

        synchronized (TAG) {
            // The slot is replaced when it is empty or no longer matches the settings, which drops
            // any cached address and weather.
            if (locations[id] == null || !locations[id].matchesLocationOptions(settings)) {
                LocationData oldLocation = locations[id];
                locations[id] = new LocationData(settings.isGPS());

                if (BuildEnv.isDebugBuild() && id != 0) {
                    Logger.debugThrowable(TAG, "Created new location", new Exception());
                }

                // Manual locations get their coordinates from the settings right away. Automatic
                // ones get none until updateFromLocation supplies them.
                if (!settings.isGPS()) {
                    locations[id].setCoordinates(
                            settings.getLatitude(),
                            settings.getLongitude(),
                            settings.getTimezoneId()
                    );
                }
            }
            return locations[id];
        }
    }

    public boolean hasLocation(int id) {
        return locations[id] != null;
    }

    /**
     * Updates automatic location with the Android one, reporting if there was an actual change
     *
     * @return true if the location was changed
     */
    public boolean updateFromLocation(Context context, @Nullable Location location) {
        // This may create slot 0 as a side effect. Nothing changes for a null location or a manual
        // slot 0.
        LocationData currentLocation = getLocation(context, 0);
        if (location != null && currentLocation.isReal() && !currentLocation.matchesLocation(location)) {
            currentLocation.updateFromLocation(location);
            return true;
        }
        return false;
    }

    /**
     * Update given location
     *
     * @param id           the location index
     * @param locationData the location to set
     * @return if the location was actually updated
     */
    public boolean updateLocation(int id, LocationData locationData) {
        // Data without coordinates is rejected before taking the lock.
        if (!locationData.hasCoordinates()) {
            return false;
        }
        synchronized (TAG) {
            // Only an existing slot is replaced; this method never creates one.
            if (id < 0 || id >= locations.length || !hasLocation(id)) {
                return false;
            }
            LocationData currentData = locations[id];
            if (currentData == null || !currentData.hasCoordinates() || !currentData.equals(locationData)) {
                // Data that differs is still ignored unless isBetterThan accepts it over the
                // current entry.
                if (!locationData.isBetterThan(currentData)) {
                    Logger.debug(TAG, "Location data is no better, ignoring: " + id);
                    return false;
                }
                Logger.debug(TAG, "Location data changed, updating: " + id);
                locations[id] = locationData;
                return true;
            } else {
                Logger.debug(TAG, "Location data not changed, ignoring: " + id);
                return false;
            }
        }
    }

    public void refresh(Context context, ConfigCache configCache, boolean force, ContentFlags flags) {
        try {
            // With tolerateErrors true, each step logs its own failure, so this catch only
            // satisfies the throws clause.
            this.refreshLocations(context, configCache, force, flags, 0, -1, true);
        } catch (AqException | WeatherException | GeocodeException e) {
            // Should never happen
            Logger.warn(TAG, "Unable to refresh weather", e);
        }
    }

    public void refreshLocations(Context context, ConfigCache configCache, boolean force, ContentFlags flags,
                                 long maxDataAge, int onlyLocationId, boolean tolerateErrors) throws AqException, WeatherException, GeocodeException {
        AppSettings appConfig = AppSettings.getInstance(context);
        ContentFlags currentFlags = appConfig.getPresetFlags();
        // A maxDataAge of 0 or less selects the default: 15 when the current flags need weather,
        // otherwise 10080.
        if (maxDataAge <= 0) {
            maxDataAge = currentFlags.needsWeather() ? 15 : 10080;
        }
        if (!ContextExtensionsKt.isNetworkConnected(context)) {
            Logger.info(TAG, "Network not available, skipping update");
            // The "location" update is still broadcast without network, so listeners are notified
            // even though nothing was fetched.
            KEnv.broadcastUpdate(context, "location", flags);
        } else {
            for (int i = 0; i < locations.length; i++) {
                // A negative onlyLocationId refreshes every existing slot; otherwise only that id
                // is refreshed.
                if (hasLocation(i) && (onlyLocationId < 0 || onlyLocationId == i)) {
                    if (locations[i].hasCoordinates()) {
                        // The steps run in order: address, weather, then air quality. With
                        // tolerateErrors, a failure is logged and the next step runs. Without it,
                        // the first failure ends the loop and later slots are not refreshed.
                        try {
                            locations[i].updateAddress(context, configCache, force, flags);
                        } catch (GeocodeException e) {
                            Logger.warn(TAG, "Unable to refresh address", e);
                            if (!tolerateErrors) {
                                throw e;
                            }
                        }
                        try {
                            locations[i].updateWeather(context, configCache, force, flags, maxDataAge);
                        } catch (WeatherException e) {
                            Logger.warn(TAG, "Unable to refresh weather", e);
                            if (!tolerateErrors) {
                                throw e;
                            }
                        }
                        try {
                            locations[i].updateAirQuality(context, configCache, force, flags, maxDataAge);
                        } catch (AqException e) {
                            Logger.warn(TAG, "Unable to refresh air quality", e);
                            if (!tolerateErrors) {
                                throw e;
                            }
                        }
                    } else {
                        Logger.info(TAG, "Location " + i + "(" + locations[i] + ") invalid, ignoring");
                    }
                }
            }
        }
    }
}
