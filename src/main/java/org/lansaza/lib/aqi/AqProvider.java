package org.lansaza.lib.aqi;

import android.content.Context;

import org.lansaza.lib.remoteconfig.ApiKeysProvider;

/**
 * Fetches air quality for a position. A failed fetch gives data whose isValid() is false.
 */
public interface AqProvider {
    AqData fetchAirQuality(Context context, ApiKeysProvider apiKeysProvider, AqUpdateRequest request);
}
