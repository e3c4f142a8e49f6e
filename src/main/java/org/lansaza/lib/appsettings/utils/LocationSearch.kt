package org.lansaza.lib.appsettings.utils

import android.content.Context
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import org.lansaza.config.WeatherPrefs
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.appendIf
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.isNetworkConnected
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfig
import org.lansaza.lib.serialization.getObjectProperty
import org.lansaza.lib.serialization.getStringProperty
import java.net.URLEncoder
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provides functionality to search for locations based on a query string
 * using multiple search providers (Google, Komoot, Nominatim).
 */
@Singleton
class LocationSearch @Inject constructor(
    @param:ApplicationContext
    private val context: Context,
    private val providers: @JvmSuppressWildcards Set<SearchProvider>
) {
    /**
     * Results are cached for the life of this singleton, keyed by query, language and limit.
     */
    private val cache = HashMap<String, List<LocationPreference>>()

    /**
     * Searches for locations based on the provided query.
     *
     * @param query The search query for locations.
     * @param locale The locale to use for the search, defaults to the system's locale.
     * @param limit The maximum number of locations to return, defaults to 5.
     * @return A list of [LocationPreference] objects matching the query.
     * @throws IllegalArgumentException if the network is unavailable.
     * @throws Exception if no provider returned results and at least one of them failed.
     */
    fun search(
        query: String,
        locale: Locale = Locale.getDefault(),
        limit: Int = 5
    ): List<LocationPreference> {
        // Connectivity is checked before the cache, so cached results are not returned while
        // offline either.
        if (!context.isNetworkConnected()) {
            throw IllegalArgumentException("Network not available")
        }
        // For example, "Paris", English and 5 give "Paris-en-5". The locale's country is not part
        // of the key.
        val key = "$query-${locale.language}-$limit"
        cache[key]?.let {
            return it
        }
        var err: Exception? = null
        // Providers are tried in set iteration order. setOf keeps insertion order, so this is
        // Nominatim, then Komoot, then Google. The first non-empty result is cached and returned.
        // Empty results are never cached.
        for (provider in providers) {
            try {
                val results = provider.search(context, query, locale, limit)
                results.takeIf { it.isNotEmpty() }?.let {
                    cache.put(key, it)
                    return it
                }
            } catch (e: Exception) {
                AppLogger.warnWithException(
                    getTypeName(),
                    "Unable to use fetch location with provider: $provider",
                    e
                )
                // Only the last failure is kept. It is thrown only if no provider returned
                // results. If every provider simply returned nothing, the result is an empty list.
                err = e
            }
        }
        err?.let { throw it }
        return emptyList()
    }

    /**
     * Interface for a search provider that can find locations based on a query.
     */
    interface SearchProvider {
        /**
         * Searches for locations based on the provided query.
         *
         * @param context The context to use for the search.
         * @param query The search query for locations.
         * @param locale The locale to use for the search.
         * @param limit The maximum number of locations to return.
         * @return A list of [LocationPreference] objects matching the query.
         */
        fun search(
            context: Context,
            query: String,
            locale: Locale,
            limit: Int
        ): List<LocationPreference>
    }

    // Google Geocoding API provider
    class GoogleGeocodingProvider @Inject constructor(
        private val remoteConfig: RemoteConfig
    ) : SearchProvider {

        override fun search(
            context: Context,
            query: String,
            locale: Locale,
            limit: Int
        ): List<LocationPreference> {
            val config = ConfigCache(remoteConfig).googleMapsKeyConfig
            // Google returns every result; limit is not applied here.
            val url = urlFormat.format(encodeQuery(query), locale.language, config.current())
            val json = ApiClient.createFromUrl(context, url) {
                applyHttpParams(locale, false, this)
            }.parseJson()
            return json?.getAsJsonArray("results")?.map { jsonResult ->
                val place = jsonResult as JsonObject
                val geometry = place.getAsJsonObject("geometry")
                val location = geometry.getAsJsonObject("location")
                LocationPreference.create(
                    place["formatted_address"].asString,
                    location["lat"].asDouble,
                    location["lng"].asDouble,
                    ""
                )
            } ?: emptyList()
        }

        companion object {
            private const val urlFormat =
                "https://maps.googleapis.com/maps/api/geocode/json?address=%s&language=%s&key=%s"
        }
    }

    // Komoot Photon API provider
    class KomootSearchProvider @Inject constructor(): SearchProvider {

        override fun search(
            context: Context,
            query: String,
            locale: Locale,
            limit: Int
        ): List<LocationPreference> {
            // Other languages throw IllegalArgumentException, and search moves on to the next
            // provider.
            require(supportedLanguages.contains(locale.language)) {
                "Language ${locale.language} not supported, supported: $supportedLanguages"
            }
            // The URL always requests 20 results. limit has no placeholder and String.format
            // ignores the extra argument. Trimming to limit happens after filtering in
            // fetchCities.
            val url = urlFormat.format(encodeQuery(query), locale.language, limit)
            return fetchCities(context, url, locale, limit, false)
        }

        companion object {
            private const val urlFormat = "https://photon.komoot.io/api/?q=%s&lang=%s&limit=20"
            private val supportedLanguages = listOf("en", "fr", "de", "it")
        }
    }

    // Nominatim OpenStreetMap API provider
    class NominatimSearchProvider @Inject constructor() : SearchProvider {

        override fun search(
            context: Context,
            query: String,
            locale: Locale,
            limit: Int
        ): List<LocationPreference> {
            // The base is the Nominatim setting the reverse geocoder reads. The third placeholder is
            // accept-language. The result count is fixed at 20 in the
            // URL, as for Komoot.
            val url = urlFormat.format(WeatherPrefs.Statics.get(context).osmUrl, encodeQuery(query), locale.language, limit)
            return fetchCities(context, url, locale, limit, true)
        }

        companion object {
            private const val urlFormat =
                "%s/search?q=%s&format=geojson&limit=20&accept-language=%s"
        }
    }

    companion object {
        /**
         * URLEncoder uses form encoding, so "New York" becomes "New+York".
         */
        private fun encodeQuery(query: String): String = URLEncoder.encode(query, "UTF-8")

        /**
         * Fetches cities based on the provided URL.
         *
         * @param context The context to use for the search.
         * @param url The URL to use for the search.
         * @param locale The locale to use for the search.
         * @param limit The maximum number of cities to return.
         * @param useUserAgent Whether to use a user agent for the search.
         * @return A list of [LocationPreference] objects matching the search query.
         */
        private fun fetchCities(
            context: Context,
            url: String,
            locale: Locale,
            limit: Int,
            useUserAgent: Boolean
        ): List<LocationPreference> {
            val json = ApiClient.createFromUrl(context, url) {
                applyHttpParams(locale, useUserAgent, this)
            }.parseJson()

            require(json != null && json.has("features")) { "Response empty or not valid" }

            // Duplicate names are dropped before take(limit), so fewer than limit results can come
            // back.
            return json.getAsJsonArray("features")
                .filter { element ->
                    val properties = element.getObjectProperty("properties")
                    // osm_value is read first, with type as the fallback.
                    val osmValue =
                        properties?.getStringProperty("osm_value") ?: properties?.getStringProperty(
                            "type"
                        )
                    osmValue == "city" || osmValue == "town" || osmValue == "administrative"
                }
                .map { parseLocation(it) }
                .distinctBy { it.name }.take(limit)
        }

        private fun parseLocation(jsonElement: JsonElement): LocationPreference {
            // GeoJSON orders coordinates as [longitude, latitude], so coords[1] is the latitude
            // passed below.
            val coords = jsonElement.asJsonObject.getAsJsonObject("geometry").getAsJsonArray("coordinates")
                .map { it.asDouble }
            val props = jsonElement.asJsonObject.getAsJsonObject("properties")
            // display_name is preferred. Otherwise name, state and country are joined, e.g. "Lyon,
            // Auvergne-Rhône-Alpes, France"; empty parts are skipped.
            val name = props.getStringProperty("display_name")
                ?: buildString {
                    // A missing name throws, and search counts that as this provider failing.
                    append(props["name"].asString)
                    props.getStringProperty("state")?.let {
                        appendIf(it.isNotEmpty(), ", $it")
                    }
                    props.getStringProperty("country")?.let {
                        appendIf(it.isNotEmpty(), ", $it")
                    }
                }.toString()
            // Keeps at most three trimmed lines, skipping purely numeric ones
            val fixedName = name.split("\n").joinToString(separator = "\n") { it.trim() }
                .split("\n").filter { it.toIntOrNull() == null }.take(3).joinToString(separator = "\n")
            return LocationPreference.create(
                fixedName,
                coords[1],
                coords[0],
                ""
            )
        }

        private fun applyHttpParams(
            locale: Locale,
            useUserAgent: Boolean,
            builder: ApiClient.Factory.Builder
        ) {
            builder.language = locale.language
            builder.useUserAgent = useUserAgent
            // 60 * 24 = 1440 minutes, one day.
            builder.minFreshMinutes = 60 * 24
        }

    }

}
