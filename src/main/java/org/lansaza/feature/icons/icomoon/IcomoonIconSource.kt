/*
 * Scans storage for ttf/otf font files and treats each one, paired with a same-named JSON metadata
 * file, as an icon collection. loadCollections lists the font URIs through the scanner and streams
 * each JSON's "icons" array to count entries and collect previews. loadIcons and
 * getCollectionIcons take a collection id, which is the font URI string, rebuild its metadata with
 * parseMetadata, and re-read the JSON on every call. loadIcons also loads the font itself as a
 * Typeface, which is held in a shared LRU cache. readJson owns the reader and turns any read or
 * parse error into null.
 */
package org.lansaza.feature.icons.icomoon

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import androidx.collection.LruCache
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData
import org.lansaza.feature.icons.IconPack
import org.lansaza.feature.icons.icomoon.model.IcomoonIconData
import org.lansaza.feature.icons.icomoon.model.IcomoonMetadata
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.storage.DataSourceRequest
import org.lansaza.storage.SpaceFileStorage
import org.lansaza.storage.StorageScanner
import org.lansaza.storage.StorageUris

/**
 * Provides the ability to scan and retrieve icons from ".ttf" or ".otf" font files
 * with epressly crafted json metadata, exported from https://icomoon.io/
 */
class IcomoonIconSource(
    private val context: Context,
    private val scanner: StorageScanner,
) : IconPack {

    // Accepts file names ending in ttf or otf
    private val nameFilter = { it: String -> it.lowercase(Locale.ROOT).let { it.endsWith("ttf") || it.endsWith("otf") } }

    private val gson: Gson = GsonBuilder().create()

    private val fontStorage = SpaceFileStorage.getInstance(context)

    /**
     * Holds up to ten typefaces keyed by URI string; older entries are evicted once more fonts are
     * loaded.
     */
    private val typefaceCache: LruCache<String, Typeface> = LruCache(10)

    private fun parseMetadata(uri: String): IcomoonMetadata {
        // The regex is unanchored, so the first ".ttf" or ".otf" anywhere in the string wins; with
        // no match the extension defaults to "ttf".
        val extension = Regex("\\.(ttf|otf)").find(uri)?.groupValues?.get(1) ?: "ttf"
        // For example, ".../icons/feather.otf" becomes ".../icons/feather.json", which is the
        // metadata file read by every other method.
        val jsonUri = uri.replace(Regex("\\.(ttf|otf)"), ".json")
        // A storage Uri (space, archive) names its file in the path parameter.
        val name = (Uri.parse(uri).getQueryParameter(StorageUris.PATH_PARAM) ?: uri).substringAfterLast("/").substringBeforeLast(".")
        // From ".../icons/feather.ttf" the id is "feather" and the display name is "Feather".
        return IcomoonMetadata(
            id = name,
            name = name.replaceFirstChar { it.uppercase() },
            fontExtension = extension,
            jsonUri = Uri.parse(jsonUri),
        )
    }

    private fun readIcon(reader: JsonReader): IcomoonIconData {
        return gson.fromJson(reader, IcomoonIconData::class.java)
    }

    private suspend fun <R> readJson(
        uri: Uri,
        block: (Uri, JsonReader) -> R,
    ): R? {
        // If the file cannot be obtained, null is returned without logging.
        val file = fontStorage.getFile(context, DataSourceRequest.builder(uri).build()).getOrNull()
            ?: return null

        return try {
            JsonReader(InputStreamReader(FileInputStream(file), "UTF-8")).use {
                // The block starts inside the top-level object and must consume every member;
                // otherwise endObject throws, the error is logged, and null is returned.
                it.beginObject()
                val result = block(uri, it)
                it.endObject()
                // This returns from readJson itself, after use has closed the reader and its
                // stream.
                return result
            }
        } catch (e: Exception) {
            AppLogger.warnWithException(
                getTypeName(),
                "Error parsing JSON: ${e.message}",
                e
            )
            null
        }
    }

    private suspend fun loadTypeface(uri: Uri): Typeface? {
        val key = uri.toString()
        val cachedTypeface = typefaceCache[key]
        // A cache hit skips storage access entirely.
        if (cachedTypeface != null) return cachedTypeface
        try {
            val file = fontStorage.getFile(context, DataSourceRequest.builder(uri).build()).getOrNull()
            if (file != null) {
                // A failed load is not cached, so the next call retries the read.
                val typeface = Typeface.createFromFile(file.path)
                typefaceCache.put(key, typeface)
                return typeface
            }
            return null
        } catch (e: Exception) {
            AppLogger.warnWithException(
                getTypeName(),
                "Error reading typeface from $uri: ${e.message}",
                e
            )
            return null
        }
    }

    private suspend fun listFontUris(): List<Uri> {
        val result = mutableListOf<Uri>()
        // The scanner emits URIs in batches; collect suspends until the flow completes, so every
        // batch ends up in one list.
        scanner.scan(context, "icons", nameFilter).collect { result.addAll(it) }
        return result
    }

    private suspend fun loadCollection(uri: Uri): IconCollection2? {
        val metadata: IcomoonMetadata = parseMetadata(uri.toString())
        return readJson(metadata.jsonUri) { _, reader ->
            val previews = mutableListOf<String>()
            var count = 0
            // Any error while reading the "icons" array, including a malformed entry, drops the
            // whole collection as null.
            try {
                while (reader.hasNext()) {
                    if (reader.nextName() == "icons") {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // Every entry is counted, but only the first ten are parsed for
                            // preview names; the rest are skipped unread. For example, 250 icons
                            // give count 250 and 10 previews.
                            count++
                            if (previews.size < 10) {
                                previews.add(readIcon(reader).properties.name)
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                IconCollection2(
                    id = uri.toString(),
                    name = metadata.name,
                    count = count,
                    previews = previews,
                    category = "Font Icon",
                    source = if (StorageUris.isStorageUri(uri)) IconCollectionSource.PRESET else IconCollectionSource.STORAGE,
                )
            } catch (e: Exception) {
                AppLogger.warnWithException(
                    getTypeName(),
                    "Error parsing JSON $uri: ${e.message}",
                    e
                )
                null
            }
        }
    }

    override suspend fun loadCollections(): Map<String, IconCollection2> {
        val result = mutableMapOf<String, IconCollection2>()
        listFontUris().forEach { uri ->
            loadCollection(uri)?.let {
                // Collections with no icons are left out, as are those whose JSON is missing or
                // unreadable. Each entry is keyed by the same URI string used as its id.
                if (it.count > 0) {
                    result[uri.toString()] = it
                }
            }
        }

        return result
    }

    override suspend fun getCollectionInfo(collectionId: String): IconCollection2? {
        // The id is parsed back into the font Uri before its JSON is read again.
        return loadCollection(StorageUris.parseUri(collectionId))
    }

    override suspend fun loadIcons(
        collectionId: String,
        iconIds: List<String>,
        iconConfig: IconConfiguration,
    ): List<IconData> {
        val metadata = parseMetadata(collectionId)
        val result = mutableListOf<IcomoonIconData>()

        // A missing font throws instead of returning an empty list.
        val typeface = loadTypeface(metadata.fontUri)
            ?: error("Failed to read typeface: ${metadata.name}")

        // The return value is ignored, so on a parse error any icons matched before the failure
        // are still returned.
        readJson(metadata.jsonUri) { _, reader ->
            while (reader.hasNext()) {
                if (reader.nextName() == "icons") {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val icon = readIcon(reader)
                        // Matches keep the JSON order, not the order of iconIds; requested ids not
                        // present are silently omitted.
                        if (iconIds.contains(icon.properties.name)) {
                            result.add(icon)
                        }
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
            }
        }

        return result.map {
            IconData.fromTypeface(
                pack = metadata.id,
                name = it.properties.name,
                configuration = iconConfig,
                typeface = typeface,
                ch = it.properties.code.toChar(),
            )
        }
    }

    override suspend fun getCollectionIcons(collectionId: String): IconCollection {
        val metadata = parseMetadata(collectionId)

        var result = IconCollection(
            id = metadata.id,
            title = metadata.name,
        )

        // If the JSON is missing or fails to parse, the collection keeps only its id and title, or
        // the icons read up to that point.
        readJson(metadata.jsonUri) { _, reader ->
            val icons = mutableListOf<String>()

            while (reader.hasNext()) {
                if (reader.nextName() == "icons") {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val iconData = readIcon(reader)
                        val iconName = iconData.properties.name
                        // The size grows by one per entry, so it always equals the number of names
                        // added to icons.
                        var count = result.size + 1
                        icons.add(iconName)
                        var aliases = (result.aliases ?: emptyMap()).toMutableMap()
                        // Blank tags and tags equal to the icon's own name are ignored; if two
                        // icons share a tag, the later icon's name wins.
                        iconData.icon.tags.filter { it.isNotBlank() && it != iconName }.forEach {
                            aliases[it] = iconName
                        }
                        var codes = (result.codes ?: emptyMap()).toMutableMap()
                        // A repeated icon name overwrites the earlier code, while the icons list
                        // keeps both entries.
                        codes[iconName] = iconData.properties.code
                        result = result.copy(
                            size = count,
                            icons = icons,
                            aliases = aliases,
                            codes = codes,
                        )
                    }
                    reader.endArray()
                } else {
                    reader.skipValue()
                }
            }
        }

        return result
    }
}
