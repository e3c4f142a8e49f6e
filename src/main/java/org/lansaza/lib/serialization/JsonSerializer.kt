package org.lansaza.lib.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The shared Gson of [GsonProvider], with a builder to derive others from it.
 */
object JsonSerializer {

    val gson: Gson
        get() = GsonProvider.gson

    /** A new builder with the shared settings, for a Gson of its own. */
    val builder: GsonBuilder
        get() = gson.newBuilder()

    fun build(): Gson = builder.create()

    /** Syntax errors propagate to the caller. */
    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)
}
