/*
 * Turns a free-text place query into LocationOption results by asking a list of geocoding
 * providers in turn. search first checks that the network is available, then calls each provider;
 * the first non-empty list is returned at once. A provider that fails is logged and remembered,
 * and that error is rethrown only if no provider returned anything. The two OpenStreetMap-based
 * providers share findFromGeoJsonUri and parseFeature, while the keyed providers parse their own
 * JSON. Provider instances are created lazily once and reused.
 */
package org.lansaza.lib.appsettings.utils

import android.content.Context
import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.TAG
import org.lansaza.lib.extensions.appendIf
import org.lansaza.lib.extensions.isNetworkAvailable
import org.lansaza.lib.options.LocationOption
import org.lansaza.lib.remoteconfig.RemoteKeys
import org.lansaza.lib.utils.HttpRequests
import org.lansaza.lib.utils.getObject
import org.lansaza.lib.utils.getString

object PlaceFinder {

    private val PROVIDER_KOMOOT by lazy { KomootProvider() }
    private val PROVIDER_NOMINATIM by lazy { NominatimProvider() }
    private val PROVIDER_HERE by lazy { PlaceProviderHere() }
    private val PROVIDER_GOOGLE by lazy { PlaceProviderGoogle() }

    /**
     * These accessors expose the shared instances, so callers can pass their own ordered providers
     * list to search.
     */
    val providerGoogle: PlaceProviderGoogle
        get() = PROVIDER_GOOGLE

    val providerHere: PlaceProviderHere
        get() = PROVIDER_HERE

    val providerKomoot: KomootProvider
        get() = PROVIDER_KOMOOT

    val providerNominatim: NominatimProvider
        get() = PROVIDER_NOMINATIM

    /**
     * Tries the providers in order and returns the first non empty result,
     * rethrows the last provider error if none returned anything.
     */
    fun search(context: Context, query: String,
                      locale: Locale = Locale.getDefault(),limit: Int = 5,
                      providers : List<PlaceProvider> =
                              listOf(
                                      providerKomoot,
                                      providerNominatim,
                                      providerHere,
                                      providerGoogle
                              )
    ): List<LocationOption> {
        // This check runs before any provider, so an offline device gets this exception even when
        // providers is empty.
        if (!context.isNetworkAvailable) {
            throw IllegalArgumentException("Network not available")
        }

        var error: Exception? = null
        providers.forEach {
            try {
                // The bare return exits search with the first non-empty list. An empty list moves
                // on to the next provider and leaves error unchanged, so an earlier failure is
                // kept.
                return it.find(context, query, locale, limit).takeIf { it.isNotEmpty() } ?: return@forEach
            } catch (e: Exception) {
                // Only the latest failure is kept. For example, if Komoot throws on an unsupported
                // language and Nominatim also throws, Nominatim's exception is the one rethrown,
                // but only if Here and Google then return nothing.
                error = e
                KLog.e(TAG, "Unable to use fetch location with provider: $it", e)
                return@forEach
            }
        }
        // This is reached only when every provider returned nothing or failed. Any recorded
        // failure wins over returning an empty list.
        error?.let { throw it }
        return emptyList()
    }

    private fun findFromGeoJsonUri(context: Context, uri: String, locale: Locale, limit: Int) : List<LocationOption> {
        val root = HttpRequests.requests.fetchJson(context, uri) {
            language(locale.language)
            cache(false)
            cacheMinutes(24 * 60)
        }.execute() ?: throw IllegalArgumentException("Response empty or not valid")

        // A missing features array is treated like a null response and throws, so search records
        // it as an error rather than a plain empty result.
        if (!root.has("features")) {
            throw IllegalArgumentException("Response empty or not valid")
        }
        val items = mutableListOf<JsonElement>()

        // Keep only city level features
        root.getAsJsonArray("features").forEach {
            val props = it.getObject("properties")
            // osm_value is checked first and type is the fallback, so a feature carrying either
            // key can match. A feature without properties gets a null type and is dropped.
            val type = props?.let { it.getString("osm_value") ?: it.getString("type") }
            if (type == "city"|| type == "town"|| type == "administrative") {
                items.add(it)
            }
        }

        // Filtering and deduplication by key() happen before take, so limit counts distinct
        // city-level places. Duplicates keep their first occurrence.
        return items.map { parseFeature(it) }.distinctBy { it.key() }.take(limit)
    }


    private fun parseFeature(root: JsonElement): LocationOption {

        // This expects at least two numeric coordinates; any other geometry throws, and the
        // exception leaves the provider.
        val location = root.asJsonObject
                .getAsJsonObject("geometry")
                .getAsJsonArray("coordinates")
                .map { it.asDouble }

        val properties = root.asJsonObject.getAsJsonObject("properties")

        // display_name is used when present. Otherwise the text is built from name plus any
        // non-empty state and country. For example, name Lyon, state Auvergne and an empty country
        // give "Lyon, Auvergne".
        var address = properties.getString("display_name") ?: StringBuilder().apply {
            append(properties["name"].asString)
            appendIf(properties.getString("state")?.isNotEmpty() == true, ", ${properties.getString("state")}")
            appendIf(properties.getString("country")?.isNotEmpty() == true, ", ${properties.getString("country")}")
        }.toString()

        // The address is split into lines and each line is trimmed. Only lines whose X0() is null
        // are kept, and at most three of them are joined back.
        address = address.split("\n").map{it.trim()}.filter{it.X0() == null}.take(3).joinToString("\n")

        // GeoJSON coordinates are longitude first
        return LocationOption.create(address, location[1], location[0], "")
    }

    /**
     * search reads an empty list as "try the next provider" and a thrown exception as a recorded
     * failure.
     */
    interface PlaceProvider {
        fun find(context: Context, query: String, locale: Locale, limit: Int) : List<LocationOption>
    }

    class KomootProvider : PlaceProvider {

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // An unsupported language throws instead of returning empty, so search logs it and
            // keeps it as the pending error.
            if (!LANGUAGES.contains(locale.language)) {
                throw IllegalArgumentException("Language ${locale.language} not supported, supported: $LANGUAGES")
            }
            // The template has only two placeholders, so String.format ignores limit. The request
            // always asks for 20 results, and limit is applied later in findFromGeoJsonUri.
            val url = String.format(URL_TEMPLATE, Uri.encode(query), Uri.encode(locale.language), limit)

            return findFromGeoJsonUri(context, url, locale, limit)
        }

        companion object {
            private val LANGUAGES = listOf("en", "fr", "de", "it")
            private const val URL_TEMPLATE = "https://photon.komoot.de/api/?q=%s&lang=%s&limit=20"
        }
    }

    class NominatimProvider : PlaceProvider {

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // No language check is made here, so any locale language is sent. limit is again
            // ignored by the template.
            val url = String.format(URL_TEMPLATE, Uri.encode(query), Uri.encode(locale.language), limit)
            return findFromGeoJsonUri(context, url, locale, limit)
        }

        companion object {
            private const val URL_TEMPLATE = "https://nominatim.openstreetmap.org/search/%s?format=geojson&limit=20&accept-language=%s"
        }
    }

    class PlaceProviderHere : PlaceProvider {

        /**
         * The key configuration is built on the first find call, not when the provider is created.
         */
        private val keysHolder by lazy {
            RemoteKeys {
                it.addKey("here_maps_key_main", "app")
            }
        }

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            // A null response returns an empty list, so search silently moves on. The GeoJSON path
            // throws instead. limit is not applied here, so every item is returned.
            val root = HttpRequests.requests.fetchJson(context, String.format(URL_TEMPLATE, Uri.encode(query), Uri.encode(locale.language), keysHolder.config().key())) {
                language(locale.language)
                cache(false)
                cacheMinutes(24 * 60)
            }.execute() ?: return emptyList()

            // If items is missing, the result is empty. Each item must have a position and an
            // address label, or the parse throws.
            return root.getAsJsonArray("items")?.map { it as JsonObject }?.map {
                val location = it.getAsJsonObject("position")
                val address = it.getAsJsonObject("address")
                LocationOption.create(address["label"].asString, location["lat"].asDouble, location["lng"].asDouble, "")
            } ?: emptyList()
        }

        companion object {
            private const val URL_TEMPLATE = "https://geocode.search.hereapi.com/v1/geocode?q=%s&lang=%s&apiKey=%s"
        }
    }

    class PlaceProviderGoogle : PlaceProvider {

        private val keysHolder by lazy {
            RemoteKeys {
                // The alternate variant is registered alongside the main key. Which key
                // config().key() yields is decided inside RemoteKeys.
                it.addKeyVariant("google_maps_key_alt", "rnd1", 0, 0)
                it.addKey("google_maps_key_main", "app")
            }
        }

        override fun find(context: Context, query: String, locale: Locale, limit: Int): List<LocationOption> {
            val root = HttpRequests.requests.fetchJson(context, String.format(URL_TEMPLATE, Uri.encode(query), Uri.encode(locale.language), keysHolder.config().key())) {
                language(locale.language)
                cache(false)
                cacheMinutes(24 * 60)
            }.execute() ?: return emptyList()

            // As with Here, a missing results array gives an empty list and limit is not applied.
            // Only the result name and its geometry location are used.
            return root.getAsJsonArray("results")?.map { it as JsonObject }?.map {
                val location = it.getAsJsonObject("geometry").getAsJsonObject("location")
                LocationOption.create(it["name"].asString, location["lat"].asDouble, location["lng"].asDouble, "")
            } ?: emptyList()
        }

        companion object {
            private const val URL_TEMPLATE = "https://maps.googleapis.com/maps/api/place/textsearch/json?query=%s&sensor=false&language=%s&inputtype=textquery&type=locality&key=%s"
        }
    }
}
