/*
 * Gives typed access to the app's string-valued settings held by ConfigStore, through one shared
 * instance. Getters read a key with a default and parse it into an enum or number, falling back to
 * a fixed value, and often logging, when the stored text does not parse. Several results are
 * memoized in fields and re-read only after clearCache; setUpdateFlags and setLocationOption reset
 * their own entries. Update flags from the active preset set the location, weather and widget
 * update intervals and distances. The weather source setting chooses between a built-in provider
 * and a plugin described as JSON.
 */
package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.lansaza.config.provider.ConfigStore;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.aqi.AqSource;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.location.LocationOption;
import org.lansaza.lib.options.LocationMode;
import org.lansaza.lib.options.NotifyMode;
import org.lansaza.lib.options.NotifyVisibility;
import org.lansaza.lib.options.TapFeedback;
import org.lansaza.lib.options.WeatherRefreshRate;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.options.WidgetSizeMode;
import org.lansaza.lib.options.WidgetUpdateMode;
import org.lansaza.lib.render.PresetInfo;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.NotificationHelper;
import org.lansaza.lib.utils.ServiceHelper;
import org.lansaza.lib.weather.WeatherPlugin;
import org.lansaza.lib.weather.WeatherProvider;
import org.lansaza.lib.weather.WeatherProviderPlugin;

public class KConfig extends ConfigStore {

    private static final String logTag = KLog.makeLogTag(KConfig.class);

    /**
     * Single shared instance, created by the first getInstance call, which holds the application
     * context rather than the caller's.
     */
    @SuppressLint("StaticFieldLeak")
    private static KConfig instance = null;

    private final Context context;


    /**
     * Memoized parsed preset flags; null means getUpdateFlags will re-read settings_preset_flags.
     */
    private KUpdateFlags updateFlags;
    /**
     * Memoized enum settings; null means not read yet, and clearCache sets all of them back to
     * null.
     */
    private WidgetSizeMode widgetSizeMode = null;
    private WidgetUpdateMode widgetUpdateMode = null;
    private NotifyMode notifyMode = null;
    private NotifyVisibility notifyVisibility = null;
    private Integer upgradeRelease = null;
    private String[] calendars = null;
    /**
     * Cache for getLocationOption with four slots, filled lazily per index and emptied in place by
     * clearCache.
     */
    private LocationOption[] locationOptions = new LocationOption[4];

    @SuppressLint("CommitPrefEdits")
    private KConfig(Context context) {
        super(context, true);
        // Keeps only the application context, so the long-lived singleton does not hold on to a
        // caller's Activity or Service.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance lazily; later calls ignore their context argument and return the same
     * object.
     */
    public static KConfig getInstance(Context context) {
        if (instance == null) {
            instance = new KConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Parses settings_widgetsize once and caches it; LOCK is the default when unset, and a name
     * not in WidgetSizeMode logs a warning and caches LOCK too.
     */
    @Env(KEnvType.WIDGET)
    public WidgetSizeMode getWidgetSizeMode() {
        if (widgetSizeMode == null) {
            String pref = getString("settings_widgetsize", "LOCK");
            try {
                widgetSizeMode = WidgetSizeMode.valueOf(pref);

            } catch (Exception e) {
                KLog.warning(logTag, "Unable to get widget orientation " +
                        "setting, returning default");
                widgetSizeMode = WidgetSizeMode.LOCK;
            }
        }
        return widgetSizeMode;
    }

    /**
     * Screen counts are stored as text; 5 is passed as the fallback for the horizontal count here,
     * and 1 for the vertical count in getScreenYCount.
     */
    public int getScreenCount() {
        String value = getString("settings_screen_count", "5");
        return MathHelper.parseIntOrDefault(value, 5);
    }

    public int getScreenYCount() {
        String value = getString("settings_screen_y_count", "1");
        return MathHelper.parseIntOrDefault(value, 1);
    }

    /**
     * The null default makes an unset key count as false; the match ignores case, unlike
     * isAlwaysGeocode, which needs exact lowercase true.
     */
    public boolean isHideFiveSeconds() {
        return "true".equalsIgnoreCase(getString("settings_hide5secs", null));
    }

    public boolean isAlwaysGeocode() {
        return "true".equals(getString("settings_always_kgeocode", "false"));
    }
    /**
     * Caches the notify mode. A stored DISABLED becomes AUTO when
     * ServiceHelper.shouldWarnBatteryOptimization returns true, and an unparsable value becomes
     * AUTO. Because the result is cached, the battery check is only re-run after clearCache.
     */
    public NotifyMode getNotifyMode() {
        if (notifyMode == null) {
            String pref = getString("settings_notifymode", NotifyMode.AUTO.toString());
            try {
                NotifyMode mode = NotifyMode.valueOf(pref);
                if (mode == NotifyMode.DISABLED  && ServiceHelper.shouldWarnBatteryOptimization(context)) {
                    notifyMode = NotifyMode.AUTO;
                } else {
                    notifyMode = mode;
                }
            } catch (Exception e) {
                KLog.warning(logTag, "Unable to get notify mode setting, returning default");
                notifyMode = NotifyMode.AUTO;
            }
        }
        return notifyMode;
    }

    /**
     * Same parse-and-cache pattern, with HIDE_ON_LOCK_SCREEN as both default and fallback.
     */
    public NotifyVisibility getNotifyVisibility() {
        if (notifyVisibility == null) {
            String pref = getString("settings_notifyvisibility", NotifyVisibility.HIDE_ON_LOCK_SCREEN.toString());
            try {
                notifyVisibility = NotifyVisibility.valueOf(pref);

            } catch (Exception e) {
                KLog.warning(logTag, "Unable to get notify visibility setting, returning default");
                notifyVisibility = NotifyVisibility.HIDE_ON_LOCK_SCREEN;
            }
        }
        return notifyVisibility;
    }

    @Env(KEnvType.LOCKSCREEN)
    public boolean isLockEnabled() {
        // Defaults to enabled; any stored text other than true, in any case, disables it.
        return getString("settings_lock_enabled", "true").equalsIgnoreCase("true");
    }

    /**
     * All three must hold: API level 26 or higher, an environment type with a foreground service,
     * and ServiceHelper.isBatteryOptimized for this context.
     */
    public boolean canRunForegroundService() {
        return KEnv.isApiLevelAtLeast(26) && KEnv.getEnvType().hasForegroundService() && ServiceHelper.isBatteryOptimized(context);
    }

    /**
     * Order of decisions: ALWAYS and DISABLED settle it at once. Under other modes, the
     * always-foreground setting forces true, disabled system notifications force false, and a
     * lockscreen environment with the lock off gives false. Anything left depends on
     * canRunForegroundService. Example: mode AUTO, no always-foreground, notifications allowed, a
     * non-lockscreen environment and all three foreground checks true gives true.
     */
    public boolean shouldShowNotification() {
        if (getNotifyMode() == NotifyMode.ALWAYS) {
            return true;
        } else if (getNotifyMode() == NotifyMode.DISABLED) {
            return false;
        }
        // The always-foreground setting is checked before the system notification state, so it can
        // force true even when notifications are blocked.
        if (KEnv.supportsAlwaysForeground() && "true".equals(getString("settings_always_foreground", ""))) {
            return true;
        } else if (NotificationHelper.areNotificationsDisabled(context)) {
            return false;
        }
        if (KEnv.getEnvType() == KEnvType.LOCKSCREEN && !isLockEnabled()) {
            return false;
        }
        return canRunForegroundService();
    }

    /**
     * For PLUGIN the answer comes from the stored plugin description and is false when that cannot
     * be read; other sources answer for themselves. hasDailyForecast and getForecastHours use the
     * same split.
     */
    public boolean hasHourlyForecast() {
        WeatherSource source = getWeatherSource();
        if (source == WeatherSource.PLUGIN) {
            WeatherPlugin plugin = getWeatherPlugin();
            return plugin != null && plugin.hasHourlyForecast();
        } else {
            return source.hasHourlyForecast();
        }
    }

    public boolean hasDailyForecast() {
        WeatherSource source = getWeatherSource();
        if (source == WeatherSource.PLUGIN) {
            WeatherPlugin plugin = getWeatherPlugin();
            return plugin != null && plugin.hasDailyForecast();
        } else {
            return source.hasDailyForecast();
        }
    }

    public int getForecastHours() {
        WeatherSource source = getWeatherSource();
        if (source == WeatherSource.PLUGIN) {
            WeatherPlugin plugin = getWeatherPlugin();
            // An unreadable plugin falls back to 24 hours.
            return plugin != null ? plugin.getForecastHours() : 24;
        } else {
            return source.getForecastHours();
        }
    }

    /**
     * Reads last_upgrade_release directly on each call; text that is not a number gives 0.
     */
    public int getUpgradeRelease() {
        try {
            return Integer.parseInt(getString("last_upgrade_release", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUpgradeRelease(int release) {
        setString("last_upgrade_release", Integer.toString(release));
    }

    public String getPlayer() {
        return getString("settings_player", "");
    }

    /**
     * Drops every memoized value so later getters re-read storage; location options are nulled in
     * place, keeping the four-slot array.
     */
    @Override
    public void clearCache() {
        upgradeRelease = null;
        widgetSizeMode = null;
        notifyMode = null;
        notifyVisibility = null;
        widgetUpdateMode = null;
        calendars = null;
        updateFlags = null;
        Arrays.fill(locationOptions, null);
    }

    public boolean isDebugLowMemory() {
        return "true".equalsIgnoreCase(getString("settings_debug_low_memory", null));
    }

    public boolean isNoParallelRender() {
        return "true".equalsIgnoreCase(getString("settings_no_parallel_render", null));
    }

    /**
     * Uses a distance threshold of 10 when the preset needs air quality, otherwise 100.
     */
    public float getAirQualityUpdateDistance() {
        return getUpdateFlags().requiresAirQuality() ? 10f : 100f;
    }

    /**
     * The configured weather refresh interval is used only when the preset needs weather.
     */
    public long getWeatherUpdateInterval() {
        // Example: without weather needs the interval is 7 days, which is 604800000 ms.
        return getUpdateFlags().requiresWeather() ? getWeatherRefreshInterval() : TimeUnit.DAYS.toMillis(7);
    }

    /**
     * Returns the text of config/prefs.json read through LocalConfigProvider, or an empty string
     * on any exception.
     */
    public String getPrefsJson() {
        try {
            return LocalConfigProvider.readText(context, "config", "prefs.json");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An unknown stored name is reported to CrashHelper, releases any active plugin provider and
     * falls back to OWM, which is also the default.
     */
    private WeatherSource getWeatherSource() {
        try {
            return WeatherSource.valueOf(getString("settings_weather_provider", WeatherSource.OWM.toString()));
        } catch (Exception e) {
            CrashHelper.instance.logException(context, e);
            WeatherProviderPlugin.release();
            return WeatherSource.OWM;
        }
    }

    /**
     * Any parse failure is logged at info level and gives null, which each caller maps to its own
     * fallback.
     */
    private WeatherPlugin getWeatherPlugin() {
        try {
            String plugin = getString("settings_weather_plugin", "");
            return WeatherPlugin.fromJson(plugin);
        } catch (Exception e) {
            KLog.info(logTag, "Unable to read weather plugin info", e);
            return null;
        }
    }

    /**
     * Parses settings_calendars as a JSON array of strings, sorts it and caches it. Example:
     * ["b","a"] is cached as {"a","b"}.
     */
    public String[] getCalendars() {
        if (calendars == null) {
            String cal_setting = getString("settings_calendars", "");
            if (!TextUtils.isEmpty(cal_setting))
                try {
                    JSONArray arr = new JSONArray(cal_setting);
                    String[] calendarsCache = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++)
                        calendarsCache[i] = arr.getString(i);
                    Arrays.sort(calendarsCache);
                    calendars = calendarsCache;
                } catch (JSONException e) {
                }
            // Reached with null after empty input or a JSON error, so an empty array is cached
            // instead, until clearCache.
            if (calendars == null) {
                calendars = new String[0];
            }
        }
        return calendars;
    }

    /**
     * Get the interval size for location updates
     * @return the interval, in milliseconds
     */
    public long getLocationInterval() {
        // One minute when the preset needs location, otherwise one hour: 60000 or 3600000 ms.
        return getUpdateFlags().requiresLocation() ? TimeUnit.MINUTES.toMillis(1) :
                TimeUnit.HOURS.toMillis(1);
    }

    /**
     * Get the distance requirement for location updates
     * @return the distance
     */
    public float getLocationDistance() {
        // Tighter threshold of 0.5 when location is needed, otherwise 10.
        return getUpdateFlags().requiresLocation() ? 0.5f : 10;
    }

    /**
     * Widget updates follow the weather need: distance 10 and the weather refresh interval when it
     * is required, otherwise 100 and seven days.
     */
    public float getWidgetUpdateDistance() {
        return getUpdateFlags().requiresWeather() ? 10f : 100f;
    }

    public long getWidgetUpdateInterval() {
        return getUpdateFlags().requiresWeather() ? getWeatherRefreshInterval() : TimeUnit.DAYS.toMillis(7);
    }

    public String getNotificationChannelId() {
        // Example: package com.x gives com.x.notification; Locale.US keeps the formatting
        // independent of the device locale.
        return String.format(Locale.US, "%s.notification", context.getPackageName());
    }
    /**
     * When location is disabled, the stored mode is ignored and NO_POWER is returned; otherwise an
     * unknown name falls back to LOW_POWER.
     */
    public LocationMode getLocationMode(boolean locationEnabled) {
        if (locationEnabled) {
            String pref = getString("settings_locationmode", "LOW_POWER");
            try {
                return LocationMode.valueOf(pref);
            } catch (IllegalArgumentException e) {
                return LocationMode.LOW_POWER;
            }
        } else {
            return LocationMode.NO_POWER;
        }
    }

    /**
     * Get the air quality source
     *
     * @return the air quality source
     */
    public AqSource getAqSource() {
        // Fixed to WAQI, with no setting read.
        return AqSource.WAQI;
    }

    /**
     * Indices at or above 4 are logged and served from slot 0. An empty slot is filled by parsing
     * settings_location plus the index, with a per-index default name. Example: index 6 logs an
     * error and returns slot 0, read from settings_location0.
     */
    public LocationOption getLocationOption(int index) {
        if (index >= locationOptions.length) {
            KLog.error(logTag, "Invalid location index: " + index);
            index = 0;
        }
        if (locationOptions[index] == null) {
            String defLocation = LocationOption.getDefaultLocationName(context, index);
            locationOptions[index] = LocationOption.fromPreference(getString("settings_location" + index, defLocation));
        }
        return locationOptions[index];
    }

    /**
     * Clears the cached slot only for indices 0 to 3 but writes the key for any index, so the next
     * getLocationOption for that slot re-parses it.
     */
    public void setLocationOption(int index, String data) {
        if (index >= 0 && index < locationOptions.length) {
            locationOptions[index] = null;
        }
        setString("settings_location" + index, data);
    }

    /**
     * Both counts are written as text, the form that getScreenCount and getScreenYCount parse.
     */
    public void setScreenCounts(int xCount, int yCount) {
        setString("settings_screen_count", Integer.toString(xCount));
        setString("settings_screen_y_count", Integer.toString(yCount));
    }

    public int getDefaultLocationCount() {
        return 1;
    }

    /**
     * Maps the stored WeatherRefreshRate name, M120 by default, to its interval; an unknown name
     * gives one hour.
     */
    public long getWeatherRefreshInterval() {
        try {
            String time = getString("settings_weather_refresh", "M120");
            WeatherRefreshRate mode = WeatherRefreshRate.valueOf(time);
            return mode.getInterval();
        } catch (IllegalArgumentException e) {
            return TimeUnit.HOURS.toMillis(1);
        }
    }

    /**
     * Get the default weather refresh time, in milliseconds.
     *
     * @return the refresh time
     */
    @SuppressWarnings("SameReturnValue")
    public long getDefaultRefreshInterval() {
        return TimeUnit.MINUTES.toMillis(15);
    }

    @SuppressWarnings("SameReturnValue")
    public int getDefaultTimeout() {
        return 15 * 1000;
    }

    /**
     * For a built-in source, any plugin provider is released before that source's provider is
     * returned. For PLUGIN, the stored JSON is parsed directly, so, unlike getWeatherPlugin, a
     * parse error reaches the catch. There any exception is reported, the plugin is released and
     * the OWM provider is returned.
     */
    public WeatherProvider getWeatherProvider() {
        try {
            WeatherSource source = getWeatherSource();
            if (source != WeatherSource.PLUGIN) {
                WeatherProviderPlugin.release();
                return source.getProvider();
            } else {
                WeatherPlugin plugin = WeatherPlugin.fromJson(getString("settings_weather_plugin", ""));
                return WeatherProviderPlugin.forPlugin(context, plugin);
            }
        } catch (Exception e) {
            CrashHelper.instance.logException(context, e);
            WeatherProviderPlugin.release();
            return WeatherSource.OWM.getProvider();
        }
    }

    /**
     * A plugin source gives the plugin's label, or Plugin Error when it cannot be read; built-in
     * sources resolve their label through the context.
     */
    public String getWeatherLabel() {
        WeatherSource source = getWeatherSource();
        if (source == WeatherSource.PLUGIN) {
            WeatherPlugin plugin = getWeatherPlugin();
            return plugin != null ? plugin.getLabel() : "Plugin Error";
        } else {
            return source.getLabel(context);
        }
    }

    /**
     * An unknown name falls back to VIBRATE, which is also the default.
     */
    public TapFeedback getTapFeedback() {
        try {
            String time = getString("settings_tapfeedback", TapFeedback.VIBRATE.name());
            TapFeedback mode = TapFeedback.valueOf(time);
            return mode;
        } catch (IllegalArgumentException ignored) {}
        return TapFeedback.VIBRATE;
    }

    /**
     * A nonzero notification id wins over a widget id; null render info, or both ids zero, use
     * preset.json. Example: widget id 42 with notification id 0 gives widget_000042.json, since
     * %06d pads to six digits.
     */
    private String getPresetFileName(KContext.RenderInfo renderInfo) {
        if (renderInfo == null) {
            return "preset.json";
        } else if (renderInfo.getNotificationId() != 0) {
            return String.format(Locale.US, "notify_%06d.json", renderInfo.getNotificationId());
        } else if (renderInfo.getWidgetId() != 0) {
            return String.format(Locale.US, "widget_%06d.json", renderInfo.getWidgetId());
        } else {
            return "preset.json";
        }
    }

    /**
     * Uses the same file name as openConfigInput and openConfigOutput, so the timestamp belongs to
     * the file they read and write.
     */
    public long getConfigLastModified(KContext.RenderInfo renderInfo) {
        return LocalConfigProvider.lastModified(context, "config",
                getPresetFileName(renderInfo));
    }

    /**
     * Gives per-widget keys only in a WIDGET environment, for example archive_000007 for widget id
     * 7. Elsewhere, or with null render info, every caller shares archive, and notification ids
     * are never used.
     */
    private String getArchiveName(KContext.RenderInfo renderInfo) {

        if (renderInfo != null && KEnv.getEnvType() == KEnvType.WIDGET) {
            return String.format(Locale.US, "%s_%06d", "archive", renderInfo.getWidgetId());
        } else {
            return "archive";
        }
    }

    public OutputStream openConfigOutput(KContext.RenderInfo renderInfo) {
        return LocalConfigProvider.openOutputStream(context, "config",
                getPresetFileName(renderInfo));
    }

    public InputStream openConfigInput(KContext.RenderInfo renderInfo) {
        return LocalConfigProvider.openInputStream(context, "config",
                getPresetFileName(renderInfo));
    }

    public String[] getConfigFiles() {
        return new String[] {KFile.getFolder(0)};
    }

    /**
     * A plugin source reports the plugin's name, or UNKNOWN when it cannot be read; built-in
     * sources report the enum name.
     */
    public String getWeatherSourceName() {
        WeatherSource source = getWeatherSource();
        if (source == WeatherSource.PLUGIN) {
            WeatherPlugin plugin = getWeatherPlugin();
            return plugin != null ? plugin.getName() : "UNKNOWN";
        } else {
            return source.toString();
        }
    }

    /**
     * Does nothing when the new flags equal the current ones. Otherwise it stores them as JSON and
     * asks KBrokerManager to refresh visibility only when the location need changed.
     */
    public void setUpdateFlags(KUpdateFlags updateFlags) {
        if (!updateFlags.equals(getUpdateFlags())) {
            // Compared before the cache is cleared, because after that getUpdateFlags would return
            // the new value.
            boolean locationFlagChanged = updateFlags.requiresLocation() != getUpdateFlags().requiresLocation();
            // With the cache cleared, the log line below re-reads and shows the flags just stored.
            this.updateFlags = null;
            setString("settings_preset_flags", updateFlags.toJson());
            KLog.info(logTag, "Preset flags now: %s [location needs changed: %s]", getUpdateFlags(), locationFlagChanged);
            if (locationFlagChanged) {
                KBrokerManager.getInstance(context).refreshVisibility();
            }
        }
    }

    /**
     * Same as setUpdateFlags, but it also stores the flags' toString text under
     * settings_preset_flags_text.
     */
    public void setUpdateFlagsWithText(KUpdateFlags updateFlags) {
        if (!updateFlags.equals(getUpdateFlags())) {
            boolean locationFlagChanged = updateFlags.requiresLocation() != getUpdateFlags().requiresLocation();
            this.updateFlags = null;
            setString("settings_preset_flags", updateFlags.toJson());
            setString("settings_preset_flags_text", updateFlags.toString());
            KLog.info(logTag, "Preset flags now: %s [location needs changed: %s]", getUpdateFlags(), locationFlagChanged);
            if (locationFlagChanged) {
                KBrokerManager.getInstance(context).refreshVisibility();
            }
        }
    }

    /**
     * Returns the cached flags, or parses settings_preset_flags and caches the result; clearCache
     * and both setters reset it.
     */
    public KUpdateFlags getUpdateFlags() {
        KUpdateFlags updateFlags = this.updateFlags;
        if (updateFlags != null) {
            return updateFlags;
        } else {
            updateFlags = KUpdateFlags.parse(getString("settings_preset_flags", ""));
            updateFlags.addAll(KUpdateFlags.parse(getString("settings_preset_flags", "")));
            this.updateFlags = updateFlags;
            return this.updateFlags;
        }
    }

    /**
     * Stores the plugin as JSON, through the environment's serializer, under the key that
     * getWeatherPlugin and getWeatherProvider read, then activates it through
     * WeatherProviderPlugin.forPlugin.
     */
    public void setWeatherPlugin(WeatherPlugin plugin) {
        setString("settings_weather_plugin", KEnv.getSerializer().toJson(plugin));
        WeatherProviderPlugin.forPlugin(context, plugin);
    }

    /**
     * Get the RenderInfoSettings string
     *
     * @param renderInfo the RenderInfo for which it will be returned
     * @return the settings string
     */
    public String getRenderInfoSettings(KContext.RenderInfo renderInfo) {
        // The key comes from getArchiveName, so in a widget environment each widget id has its own
        // entry.
        return getString(getArchiveName(renderInfo), null);
    }

    /**
     * Set the RenderInfoSettings string
     *
     * @param renderInfo           the RenderInfo to set
     * @param renderInfoPrefString the settings string
     */
    public void setRenderInfoSettings(KContext.RenderInfo renderInfo, String renderInfoPrefString) {
        // Writes the same key that getRenderInfoSettings reads for this render info.
        setString(getArchiveName(renderInfo), renderInfoPrefString);
    }

    public void setPresetLastUsed(PresetInfo preset) {
        setString("preset_last_used_info", preset.toJsonString());
    }
}
