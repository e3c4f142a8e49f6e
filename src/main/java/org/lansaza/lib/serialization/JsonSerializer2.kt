package org.lansaza.lib.serialization

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Null-safe reads and writes over the shared Gson of [JsonSerializer]: bad JSON gives null instead
 * of throwing.
 */
object JsonSerializer2 {

    fun toJson(any: Any): String = JsonSerializer.gson.toJson(any)

    fun <T> fromJson(json: String?, type: Class<T>): T? {
        if (json == null) return null
        return try {
            JsonSerializer.gson.fromJson(json, type)
        } catch (ignored: JsonSyntaxException) {
            null
        }
    }

    /** Decodes as UTF-8 and closes the stream when done. */
    fun <T> fromJson(input: InputStream, type: Class<T>): T? =
        InputStreamReader(input, "UTF-8").use { reader ->
            try {
                JsonSerializer.gson.fromJson(reader, type)
            } catch (ignored: JsonSyntaxException) {
                null
            }
        }

    /** The primitive under key as a string; null when missing or not a primitive. */
    fun getString(json: JsonObject?, key: String): String? {
        val element = json?.get(key)
        return if (element != null && element.isJsonPrimitive) element.asString else null
    }
}
