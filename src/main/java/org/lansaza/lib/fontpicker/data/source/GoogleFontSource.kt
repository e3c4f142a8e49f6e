/*
 * Fetches the web font catalogue as JSON and maps each item to a FontGroup tagged GOOGLE. Each
 * listed variant name becomes a variant whose URI is the matching entry in the item's files
 * object. The result is kept in memory for the lifetime of the instance, so later calls skip the
 * network.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import com.google.gson.JsonObject
import org.lansaza.config.DebugSettings
import org.lansaza.http.ApiClient
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.serialization.getArrayProperty

class GoogleFontSource : FontSource {
    /**
     * Null until a fetch succeeds. Once set, it short-circuits every later call and is never
     * cleared, so fetching again needs a new instance.
     */
    private var cachedFonts: List<FontGroup>? = null

    override suspend fun listFonts(context: Context): List<FontGroup> {
        cachedFonts?.let {
            return it
        }

        // The built-in URL is passed through DebugSettings.webFontsUrl, and its return value is
        // the address actually requested.
        val apiClient = ApiClient.createFromUrl(context, DebugSettings.get(context).webFontsUrl(fontsUrl))

        // Only a successfully parsed result is cached
        val result = apiClient.parseJson()?.let { document ->
            document.getArrayProperty("items")?.map { it as JsonObject }?.map { item ->
                FontGroup(
                    family = item["family"].asString,
                    category = item["category"].asString,
                    source = FontGroupSource.GOOGLE,
                    variants = item.getAsJsonArray("variants")
                        .map { it.asString }
                        .map { variant ->
                            FontGroupVariant(
                                variant,
                                item.getAsJsonObject("files")[variant].asString,
                            )
                        },
                )
            }
        } ?: return emptyList()

        // A null parse or a missing items array returns an empty list above without setting the
        // cache, so the next call fetches again.
        cachedFonts = result
        return result
    }

    companion object {
        private const val fontsUrl =
            "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY"
    }
}
