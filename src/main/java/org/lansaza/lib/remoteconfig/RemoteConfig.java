package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.remoteconfig.ConfigFeatured;
import app.remoteconfig.LauncherInfo;

/**
 * Remote config as the app reads it: constants and lists by key (encoded values stay encoded),
 * featured entries, launcher and media player lists, and when it last changed. RemoteConfigBase is
 * the implementation. The defaults read the constants: "channel", "region", "keys" and
 * "media_players" (comma lists), "launchers" (an object of LauncherInfo by package).
 */
public interface RemoteConfig {

    boolean isPackageAllowed(@NonNull String pkg);

    @Nullable
    String[] getConstantList(@NonNull String key);

    @NonNull
    String[] getDecodedList(@NonNull String key);

    @Nullable
    ConfigFeatured getFeature(@NonNull String featuredName);

    @NonNull
    default String getChannel() {
        String value = getConstant("channel");
        return value != null ? value : "";
    }

    @NonNull
    default String getRegion() {
        String value = getConstant("region");
        return value != null ? value : "";
    }

    /** Whether the support screen offers the feedback entry ("feedback_enabled"). */
    default boolean getFeedbackEnabled() {
        return "true".equals(getConstant("feedback_enabled"));
    }

    /** Base URL of the iconify API ("iconify_url"; tests point it at loopback). */
    @NonNull
    default String getIconifyBaseUrl() {
        String value = getConstant("iconify_url");
        return value != null && !value.isEmpty() ? value : "https://api.iconify.design/";
    }

    @NonNull
    String getSeed();

    @NonNull
    String getProcessName();

    @Nullable
    JsonElement getJsonElement(@NonNull String key);

    @Nullable
    String getConstant(@NonNull String key);

    @NonNull
    default List<String> getKeyNames() {
        String[] keys = getConstantList("keys");
        return keys != null ? Arrays.asList(keys) : Collections.emptyList();
    }

    /** A missing or unreadable "launchers" constant gives an empty map. */
    @NonNull
    default Map<String, LauncherInfo> getLaunchers() {
        JsonElement json = getJsonElement("launchers");
        if (json == null || !json.isJsonObject()) {
            return Collections.emptyMap();
        }
        Map<String, LauncherInfo> launchers;
        try {
            launchers = new Gson().fromJson(json,
                    new TypeToken<Map<String, LauncherInfo>>() { }.getType());
        } catch (JsonParseException e) {
            return Collections.emptyMap();
        }
        return launchers != null ? launchers : Collections.emptyMap();
    }

    @NonNull
    default List<String> getMediaPlayerPackages() {
        String[] packages = getConstantList("media_players");
        return packages != null ? Arrays.asList(packages) : Collections.emptyList();
    }

    /** Time of the last config change, in millis; holders built before it are stale. */
    long getLastUpdated();
}
