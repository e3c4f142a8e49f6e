/*
 * Caches one ApiKeyList built from remote-config keys and rebuilds it only when the remote config
 * timestamp is newer than the one recorded at the last build; the class lock keeps the list and
 * its timestamp consistent.
 */
package org.lansaza.lib.weather;

import org.lansaza.lib.remoteconfig.ApiKeyList;
import org.lansaza.lib.remoteconfig.ApiKeyProvider;
import org.lansaza.lib.remoteconfig.RemoteConfigHelper;

public class WeatherProviderOWMKeys {

    private static ApiKeyList sAPIKeys;
    /**
     * Config timestamp that the cached list was built from; it defaults to zero, so the first call
     * builds on null regardless.
     */
    private static long sLastUpdate;

    static ApiKeyProvider getApiKeys() {
        synchronized (WeatherProviderOWMKeys.class) {
            long configTime = RemoteConfigHelper.getConfigTimestamp();
            // Rebuild the key list when the remote config changed since the last build
            if (sAPIKeys == null || configTime > sLastUpdate) {
                sAPIKeys = new ApiKeyList.ApiKeyListBuilder()
                        .addRandom("data_alt_one_rnd", "rnd1", 1, 0)
                        .addRandom("data_alt_one_rnd", "rnd2", 1, 1)
                        .addKey("data_alt_one_main", "app")
                        .build();
                sLastUpdate = configTime;
            }
            return sAPIKeys;
        }
    }
}
