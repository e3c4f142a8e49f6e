package org.lansaza.lib.serialization

import com.google.gson.JsonObject
import java.io.InputStream

/**
 * Null-safe reads and writes over the shared Gson: bad JSON gives null instead of throwing.
 */
object JsonSerializer2 {

    fun toJson(any: Any): String = any.toJsonAny()

    fun <T> fromJson(json: String?, type: Class<T>): T? = json?.fromJsonOrNull(type)

    /** Closes the stream when done. */
    fun <T> fromJson(input: InputStream, type: Class<T>): T? = input.readJson(type)

    /** The primitive under key as a string; null when missing or not a primitive. */
    fun getString(json: JsonObject?, key: String): String? = json?.getStringProperty(key)
}
