package org.lansaza.lib.aqi;

import android.content.Context;

import org.lansaza.lib.remoteconfig.ConfigCache;

/**
 * Fetches air quality for a position. A failed fetch gives data whose isValid() is false.
 */
public interface AqProvider {
    AqData fetchAirQuality(Context context, ConfigCache apiKeysProvider, AqUpdateRequest request);
}
