/*
 * Hands out RemoteConfigValue settings for a fixed set of remote config keys and caches one holder
 * per key. Each holder is built by StringRotator from one or more key groups. A cached holder is
 * reused while its creation timestamp is at least the RemoteConfig's lastUpdated. After an update,
 * the next property read builds a fresh holder and replaces the old one. All reads go through the
 * synchronized getOrCreate, so the map is touched only under the instance lock.
 */
package org.lansaza.lib.remoteconfig

class ConfigCache(private val remoteConfig: RemoteConfig) {
    /**
     * Keyed by the string passed to getOrCreate, and a slot keeps whichever entry type filled it
     * until that entry goes stale.
     */
    private val entries = mutableMapOf<String, RemoteConfigHolder>()

    val dataAltFiveConfig: RemoteConfigValue
        get() = getOrCreate(DATA_ALT_FIVE_MAIN) {
            DataAltFiveEntry(remoteConfig)
        }.settings

    val googleMapsKeyConfig: RemoteConfigValue
        get() = getOrCreate(GOOGLE_MAPS_KEY_MAIN) {
            GoogleMapsKeyEntry(remoteConfig)
        }.settings

    val kustomRocksApiConfig: RemoteConfigValue
        get() = getOrCreate(KUSTOM_ROCKS_API) {
            KustomRocksApiEntry(remoteConfig)
        }.settings

    val kustomRocksApiAltConfig: RemoteConfigValue
        get() = getOrCreate(KUSTOM_ROCKS_API) {
            KustomRocksApiAltEntry(remoteConfig)
        }.settings

    val dataAltOneConfig: RemoteConfigValue
        get() = getOrCreate(DATA_ALT_ONE_MAIN) {
            DataAltOneEntry(remoteConfig)
        }.settings

    val tzSearchConfig: RemoteConfigValue
        get() = getOrCreate(TZ_SEARCH_TIMEZONEDB) {
            TzSearchEntry(remoteConfig)
        }.settings

    @Synchronized
    private fun getOrCreate(
        key: String,
        entryFactory: () -> RemoteConfigHolder
    ): RemoteConfigHolder {
        // For example, an entry built when lastUpdated was 100 is returned while lastUpdated stays
        // 100. After an update to 150, its version 100 is below 150, so the factory runs and the
        // new entry with version 150 takes the slot.
        entries[key]?.takeIf { it.version >= remoteConfig.lastUpdated }?.let { return it }
        return entryFactory().also {
            entries[key] = it
        }
    }

    private class DataAltFiveEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        /**
         * Captured at construction so that getVersion reports the config state this entry was
         * built from.
         */
        private val timestamp = remoteConfig.lastUpdated
        /**
         * Two groups are added in this order: a rnd1 group under the rnd key, then an app group
         * under the main key.
         */
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(DATA_ALT_FIVE_RND, "rnd1", 0, 0)
            .addGroup(DATA_ALT_FIVE_MAIN, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }

    private class GoogleMapsKeyEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        private val timestamp = remoteConfig.lastUpdated
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(GOOGLE_MAPS_KEY_ALT, "rnd1", 0, 0)
            .addGroup(GOOGLE_MAPS_KEY_MAIN, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }

    private class KustomRocksApiEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        private val timestamp = remoteConfig.lastUpdated
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(KUSTOM_ROCKS_API, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }

    private class KustomRocksApiAltEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        private val timestamp = remoteConfig.lastUpdated
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(KUSTOM_ROCKS_API, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }

    private class DataAltOneEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        private val timestamp = remoteConfig.lastUpdated
        /**
         * Two groups share the same rnd key, told apart by the rnd1 and rnd2 suffixes and the last
         * number, and both come before the app group on the main key.
         */
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(DATA_ALT_ONE_RND, "rnd1", 1, 0)
            .addGroup(DATA_ALT_ONE_RND, "rnd2", 1, 1)
            .addGroup(DATA_ALT_ONE_MAIN, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }

    private class TzSearchEntry(remoteConfig: RemoteConfig) : RemoteConfigHolder {
        private val timestamp = remoteConfig.lastUpdated
        private val config = StringRotator.Builder(remoteConfig)
            .addGroup(TZ_SEARCH_TIMEZONEDB, "app")
            .build()

        override fun getVersion(): Long {
            return timestamp
        }

        override fun getSettings(): RemoteConfigValue {
            return config
        }
    }


    /**
     * Remote config key names, where each property's cache key is the main key of its entry.
     */
    companion object {
        private const val GOOGLE_MAPS_KEY_MAIN = "google_maps_key_main"
        private const val GOOGLE_MAPS_KEY_ALT = "google_maps_key_alt"
        private const val KUSTOM_ROCKS_API = "kustom_rocks_api"
        private const val DATA_ALT_ONE_MAIN = "data_alt_one_main"
        private const val DATA_ALT_ONE_RND = "data_alt_one_rnd"
        private const val DATA_ALT_FIVE_MAIN = "data_alt_five_main"
        private const val DATA_ALT_FIVE_RND = "data_alt_five_rnd"
        private const val TZ_SEARCH_TIMEZONEDB = "tz_search_timezonedb"
    }
}
