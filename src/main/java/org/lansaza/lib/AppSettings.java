/*
 * Keeps app-wide settings as string values in a ConfigStore and derives location, weather and
 * air-quality intervals and thresholds from the preset content flags. getInstance creates one
 * instance bound to the application context, and later calls reuse it. Preset config files live in
 * the "config" area of LocalConfigProvider, under a file name that presetFileName picks from the
 * render state. Changing the flags drops the cached copy and refreshes BrokerManager when the need
 * for location data flips. getWeatherProvider and getAirQualityProvider map the source chosen in
 * WeatherPrefs to a provider object, report any exception and fall back to a fixed provider.
 */
package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Locale;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.config.NotificationSettings;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.config.provider.ConfigStore;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.aqi.AqProvider;
import org.lansaza.lib.aqi.AqProviderWaqi;
import org.lansaza.lib.aqi.AqSource;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.options.LocationMode;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.weather.WeatherProvider;
import org.lansaza.lib.weather.WeatherProviderBackend;
import org.lansaza.lib.weather.WeatherProviderOWM;
import org.lansaza.lib.weather.WeatherProviderWeatherGov;
import org.lansaza.lib.weather.WeatherProviderYRNO;
import org.lansaza.lib.weather.WeatherProviderWeatherCom;

/**
 * Singleton settings store built on ConfigStore. Preset flags are parsed once and cached;
 * the cache is cleared by setPresetFlags, setPresetFlagsAndText and onConfigChanged.
 */
public class AppSettings extends ConfigStore {

    public static final int CONFIG_VERSION = 2666;

    private static final String ARCHIVE_KEY = "archive";
    public static final String LOCATION_MODE_KEY = "settings_locationmode";
    private static final String SCREEN_COUNT_KEY = "settings_screen_count";
    private static final String SCREEN_Y_COUNT_KEY = "settings_screen_y_count";
    private static final String PRESET_FLAGS_KEY = "settings_preset_flags";
    private static final String PRESET_FLAGS_TEXT_KEY = "settings_preset_flags_text";
    private static final String PRESET_FLAGS_LEGACY_KEY = "settings_preset_flags";
    private static final String LAST_USED_PRESET_KEY = "preset_last_used_info";
    private static final String LAST_UPGRADE_KEY = "last_upgrade_release";
    public static final String BATTERY_DELTA_KEY = "battery_delta";

    private static final String TAG = KLog.tagFor(AppSettings.class);

    /**
     * The single instance; the constructor stores only the application context, never the caller's
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppSettings instance = null;

    private final Context context;
    /**
     * Null means not yet parsed or invalidated; getPresetFlags fills it and the flag setters and
     * onSettingsChanged reset it.
     */
    private ContentFlags cachedPresetFlags;
    /**
     * Four slots, all emptied in onSettingsChanged together with the flag cache.
     */
    private LocationPreference[] providerCache = new LocationPreference[4];

    @SuppressLint("CommitPrefEdits")
    private AppSettings(Context context) {
        super(context, true);

        // The application context lives as long as the process, so a long-lived singleton can hold
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * In the widget environment with a state, each widget instance gets its own key, zero-padded
     * to six digits: instance id 42 gives "archive_000042". Any other case shares the plain
     * "archive" key.
     */
    private String archiveKey(@Nullable KContext.RenderState state) {
        if ((state != null) && (AppEnvironment.getEnvType() == KEnvType.WIDGET)) {
            return String.format(Locale.US, "%s_%06d", ARCHIVE_KEY, state.getInstanceId());
        }
        return ARCHIVE_KEY;
    }

    public static AppSettings getInstance(@NonNull Context context) {
        // Created on first use; later calls return the same object and ignore their context
        // argument.
        if (instance == null) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * With no state the file is "preset.json"; otherwise the state's variant prefix is used as the
     * file name.
     */
    private String presetFileName(@Nullable KContext.RenderState state) {
        return state == null ? "preset.json" : state.getVariant().getPrefix();
    }

    @Nullable
    @Deprecated
    public String getArchive(KContext.RenderState state) {
        return getString(archiveKey(state), null);
    }

    @NonNull
    public ContentFlags getPresetFlags() {
        // Returns the cached object itself, so callers share one instance until the cache is
        // reset.
        if (cachedPresetFlags != null) {
            return cachedPresetFlags;
        }
        // Parsed from the stored JSON only on a cache miss, then kept in cachedPresetFlags.
        ContentFlags flags = ContentFlags.fromJson(getString(PRESET_FLAGS_KEY, ""));
        flags.addAll(ContentFlags.fromJson(getString(PRESET_FLAGS_KEY, "")));
        cachedPresetFlags = flags;
        return flags;
    }

    /**
     * Stored as text; a missing value reads as "0", and text that does not parse also gives 0.
     */
    public int getLastUpgradeRelease() {
        try {
            return Integer.parseInt(getString(LAST_UPGRADE_KEY, "0"));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * When disabled the stored value is ignored and NO_POWER is returned. When enabled, the stored
     * enum name is used, with LOW_POWER as the default and also as the result for an unknown name.
     */
    public LocationMode getLocationMode(boolean isEnabled) {
        if (isEnabled) {
            String raw = getString(LOCATION_MODE_KEY, "LOW_POWER");
            try {
                return LocationMode.valueOf(raw);
            } catch (IllegalArgumentException e) {
                return LocationMode.LOW_POWER;
            }
        } else {
            return LocationMode.NO_POWER;
        }
    }

    @Env(KEnvType.LOCKSCREEN)
    public int getLockScreenDelay() {
        return 250;
    }

    /**
     * Modification time of this state's preset file, named by presetFileName.
     */
    public long getConfigTimestamp(@Nullable KContext.RenderState state) {
        return LocalConfigProvider.lastModified(context, "config", presetFileName(state));
    }

    public InputStream openConfigStream(@Nullable KContext.RenderState state) {
        return LocalConfigProvider.openInputStream(context, "config", presetFileName(state));
    }

    public OutputStream openConfigOutput(@Nullable KContext.RenderState state) {
        return LocalConfigProvider.openOutputStream(context, "config", presetFileName(state));
    }

    @Deprecated
    @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public File getExternalFile(String type, String name) {
        return AppEnvironment.getOrCreateExternalDirectory(name);
    }

    @Deprecated
    public String[] getStoragePaths() {
        // One-element array holding the authority for storage index 0.
        return new String[] { KFile.getSdcardAuthority(0) };
    }

    public int getMinScreenCount() {
        return 1;
    }

    public WeatherProvider getWeatherProvider() {
        try {
            // Several sources share WeatherProviderBackend and differ only by its id string;
            // PLUGIN maps to the YRNO provider. A null source makes the switch throw, which the
            // catch below handles.
            WeatherSource weatherSource = WeatherPrefs.Statics.get(getContext()).getWeatherSource();
            switch (weatherSource) {
                case OWM:
                    return new WeatherProviderOWM();
                case YAHOO:
                    return new WeatherProviderWeatherCom();
                case YRNO:
                    return new WeatherProviderYRNO();
                case DARKSKY:
                    return new WeatherProviderBackend("darksky");
                case ACCU:
                    return new WeatherProviderBackend("accu");
                case WEATHERBIT:
                    return new WeatherProviderBackend("weatherbit");
                case WILLY:
                    return new WeatherProviderBackend("willy");
                case WEATHERGOV:
                    return new WeatherProviderWeatherGov();
                case PLUGIN:
                    return new WeatherProviderYRNO();
            }
            // Reached only when no case matched, so an unlisted source ends in the fallback below.
            throw new RuntimeException();
        } catch (Exception e) {
            // Any failure is reported, and OWM is returned so callers get a provider in every
            // path.
            AppDebugInfo.INSTANCE.reportException(context, e);
            return new WeatherProviderOWM();
        }
    }

    public float getWeatherDistanceThreshold() {
        // Presets that need weather get the tighter threshold: 10 instead of 100.
        return getPresetFlags().needsWeather() ? 10 : 100f;
    }

    public long getWeatherCacheDuration() {
        // When weather is needed, the user's refresh interval applies. Otherwise the cache lasts
        // 86400 * 1000 * 7 = 604,800,000 ms, which still fits in an int before widening to long.
        return getPresetFlags().needsWeather() ?
                NotificationSettings.Companion.get(getContext()).getWeatherRefreshMillis() : (86400 * 1000 * 7); // 1 week
    }

    public int getScreenCount() {
        // Missing or unparsable text gives 5 screens.
        return NumberUtils.parseIntOrDefault(getString(SCREEN_COUNT_KEY, "5"), 5);
    }

    public int getScreenYCount() {
        // Missing or unparsable text gives 1 vertical screen.
        return NumberUtils.parseIntOrDefault(getString(SCREEN_Y_COUNT_KEY, "1"), 1);
    }

    @Deprecated
    public void setArchive(KContext.RenderState state, String content) {
        // Writes the same key that getArchive reads for this state.
        setString(archiveKey(state), content);
    }

    public void setLastUpgradeRelease(int release) {
        // Stored as text, to be parsed back by getLastUpgradeRelease.
        setString(LAST_UPGRADE_KEY, Integer.toString(release));
    }

    public void setLastUsedPreset(PresetInfo info) {
        // Serialized with the app's Gson instance.
        setString(LAST_USED_PRESET_KEY, AppEnvironment.getGson().toJson(info));
    }

    public void setPresetFlags(@NonNull ContentFlags presetFlags) {
        // A no-op when the new flags equal the current ones.
        if (!presetFlags.equals(getPresetFlags())) {
            // Computed before the cache is cleared, so it compares against the old flags. For
            // example, old false and new true gives a refresh.
            boolean needsRefresh = presetFlags.needsLocationData() != getPresetFlags().needsLocationData();
            // Cleared before the write, so the log call below re-parses the newly stored JSON
            // rather than the stale cache.
            cachedPresetFlags = null;
            setString(PRESET_FLAGS_KEY, presetFlags.toJson());
            KLog.infoFormat(TAG, "Preset flags now: %s [location needs changed: %s]", getPresetFlags(), needsRefresh);
            // Brokers are refreshed only when the location-data need changed, not on every flag
            // change.
            if (needsRefresh) {
                BrokerManager.getInstance(context).refresh();
            }
        }
    }

    /**
     * Same steps as setPresetFlags, but also stores the flags' toString form under a separate text
     * key.
     */
    public void setPresetFlagsAndText(@NonNull ContentFlags presetFlags) {
        if (!presetFlags.equals(getPresetFlags())) {
            boolean needsRefresh = presetFlags.needsLocationData() != getPresetFlags().needsLocationData();
            cachedPresetFlags = null;
            setString(PRESET_FLAGS_KEY, presetFlags.toJson());
            setString(PRESET_FLAGS_TEXT_KEY, presetFlags.toString());
            KLog.infoFormat(TAG, "Preset flags now: %s [location needs changed: %s]", getPresetFlags(), needsRefresh);
            if (needsRefresh) {
                BrokerManager.getInstance(context).refresh();
            }
        }
    }

    public void setScreenCounts(int screenCount, int screenYCount) {
        // Both counts are stored as text and read back by getScreenCount and getScreenYCount.
        setString(SCREEN_COUNT_KEY, Integer.toString(screenCount));
        setString(SCREEN_Y_COUNT_KEY, Integer.toString(screenYCount));
    }

    @Override
    public void onSettingsChanged() {
        // Dropping the caches makes the next getPresetFlags read the stored values again.
        cachedPresetFlags = null;
        Arrays.fill(providerCache, null);
    }

    @Env(KEnvType.WIDGET)
    public void deleteConfig(@Nullable KContext.RenderState state) {
        // Removes the preset file chosen for this state by presetFileName.
        LocalConfigProvider.delete(context, "config", presetFileName(state));
    }

    public String getPrefsJson()  {
        try {
            // Any read failure yields an empty string instead of an exception.
            return LocalConfigProvider.readText(context, "config", "prefs.json");
        } catch (Exception e) {
            return "";
        }
    }

    public float getLocationDistanceThreshold() {
        // 0.5 when the preset needs location data, otherwise 10.
        return getPresetFlags().needsLocationData() ? 0.5f : 10f;
    }

    public long getLocationIntervalMs() {
        // 60000 ms (one minute) when location data is needed, otherwise 3600000 ms (one hour).
        return getPresetFlags().needsLocationData() ? 60000 : 3600000;
    }

    public float getAqiDistanceThreshold() {
        // 10 when air quality is needed, otherwise 100.
        return getPresetFlags().needsAirQuality() ? 10 : 100f;
    }

    public long getAqiCacheDuration() {
        // Uses the weather refresh interval when air quality is needed, otherwise the same
        // one-week span as the weather cache.
        return getPresetFlags().needsAirQuality() ?
                NotificationSettings.Companion.get(getContext()).getWeatherRefreshMillis() :
                (86400 * 1000 * 7); // 1 week
    }

    public AqProvider getAirQualityProvider() {
        try {
            AqSource aqSource = WeatherPrefs.Statics.get(getContext()).getAirQualitySource();
            // Only WAQI is accepted. Any other source, null included, is reported through the
            // catch, and WAQI is still returned, so every path yields AqProviderWaqi.INSTANCE.
            if (aqSource != AqSource.WAQI) {
                throw new InvalidParameterException("Invalid provider source: " + aqSource);
            }
            return AqProviderWaqi.INSTANCE;
        } catch (Exception e) {
            AppDebugInfo.INSTANCE.reportException(context, e);
            return AqProviderWaqi.INSTANCE;
        }
    }

}
