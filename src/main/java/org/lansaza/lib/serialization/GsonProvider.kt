/*
 * Holds one Gson instance, built lazily on first access, that parses leniently, leaves HTML
 * characters unescaped and writes NaN and infinities.
 */
package org.lansaza.lib.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness

object GsonProvider {
    private val gsonLazy = lazy { createGson() }

    val gson: Gson
        get() = gsonLazy.value

    private fun createGson(): Gson {
        return GsonBuilder()
            .setStrictness(Strictness.LENIENT)
            .disableHtmlEscaping()
            .serializeSpecialFloatingPointValues()
            .create()
    }
}
