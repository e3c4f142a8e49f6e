/*
 * Asks the WAQI feed for the station nearest a request's position and turns its JSON into AqData.
 * fetchAirQuality walks the token list from remote config, building one URL per token; an error
 * message mentioning a key moves on to the next token, while any other failure stops the loop.
 * Every failure ends in AqData without a reading, and parse, pollutant and stringOf read the JSON
 * while tolerating missing members.
 */
package org.lansaza.lib.aqi;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.lansaza.config.WeatherPrefs;
import org.lansaza.http.ApiClient;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.remoteconfig.RemoteConfigValue;

/**
 * World Air Quality Index (waqi.info) provider: the station feed nearest to the position. The
 * token comes from the remote config keys; a rejected token moves on to the next one.
 */
public class AqProviderWaqi implements AqProvider {

    /**
     * Single shared instance; the private constructor keeps others from being created.
     */
    public static final AqProviderWaqi INSTANCE = new AqProviderWaqi();

    private static final String TAG = AppLogger.tagFor(AqProviderWaqi.class);
    private static final String SOURCE = "WAQI";
    /**
     * Filled with base URL, latitude, longitude and token; positions get four decimals, so
     * 48.85661 becomes 48.8566.
     */
    private static final String FEED_PATH = "%s/feed/geo:%.4f;%.4f/?token=%s";

    private AqProviderWaqi() {
    }

    @Override
    public AqData fetchAirQuality(Context context, ConfigCache apiKeysProvider, AqUpdateRequest request) {
        RemoteConfigValue keys = apiKeysProvider.getDataAltFiveConfig();
        keys.reset();
        String baseUrl = WeatherPrefs.Statics.get(context).getAirQualityUrl();
        String token = keys.current();
        // The loop ends when no token is left, that is when current() or advance returns null.
        while (token != null) {
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            String url = String.format(Locale.US, FEED_PATH, baseUrl, request.getLatitude(), request.getLongitude(), token);
            try {
                JsonObject json = ApiClient.createFromUrl(context, url).parseJson();
                // A missing body stops the loop without trying the remaining tokens.
                if (json == null) {
                    break;
                }
                JsonElement data = json.get("data");
                // Success needs status "ok" and data as an object; a missing status becomes ""
                // through stringOf and fails the check.
                if (!"ok".equals(stringOf(json.get("status"))) || data == null || !data.isJsonObject()) {
                    // An invalid or exhausted token is reported in data as a message: try the next one
                    if (data != null && data.isJsonPrimitive() && stringOf(data).toLowerCase(Locale.US).contains("key")) {
                        token = keys.advance(true);
                        continue;
                    }
                    AppLogger.warn(TAG, "Invalid response from WAQI: " + stringOf(data));
                    break;
                }
                // An exception from parse, such as a non-numeric aqi, is caught below and also
                // leads to the fallback.
                return parse(data.getAsJsonObject(), request);
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to fetch air quality", e);
                break;
            }
        }
        // Fallback with no station, collect time 0 and no reading, so isValid() is false; the
        // update time is now, so needsUpdate reports it stale by time only after the timeout.
        return new AqData(request.getLatitude(), request.getLongitude(), SOURCE, null,
                System.currentTimeMillis(), 0, null);
    }

    /**
     * "aqi" is the overall index; pollutants come from "iaqi" and are 0 when the station lacks
     * them. "time.v" is the collect time in seconds.
     */
    private static AqData parse(JsonObject data, AqUpdateRequest request) {
        // Without an iaqi object an empty one stands in, so each pollutant reads as 0.
        JsonObject iaqi = data.has("iaqi") && data.get("iaqi").isJsonObject() ? data.getAsJsonObject("iaqi") : new JsonObject();
        AqInstant instant = new AqInstant(data.get("aqi").getAsInt(),
                pollutant(iaqi, "no2"), pollutant(iaqi, "pm10"), pollutant(iaqi, "pm25"));
        String station = null;
        if (data.has("city") && data.get("city").isJsonObject()) {
            station = stringOf(data.getAsJsonObject("city").get("name"));
        }
        long collectTime = 0;
        if (data.has("time") && data.get("time").isJsonObject() && data.getAsJsonObject("time").has("v")) {
            // Seconds become milliseconds: a v of 1,500,000 gives 1,500,000,000 ms.
            collectTime = data.getAsJsonObject("time").get("v").getAsLong() * 1000L;
        }
        return new AqData(request.getLatitude(), request.getLongitude(), SOURCE, station,
                System.currentTimeMillis(), collectTime, instant);
    }

    private static float pollutant(JsonObject iaqi, String name) {
        JsonElement value = iaqi.get(name);
        // Each pollutant entry is expected as an object holding "v"; anything else gives 0.
        if (value == null || !value.isJsonObject() || !value.getAsJsonObject().has("v")) {
            return 0f;
        }
        return value.getAsJsonObject().get("v").getAsFloat();
    }

    private static String stringOf(JsonElement element) {
        // A missing or non-primitive element gives "", so callers can compare and lowercase it
        // without null checks.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }
}
