// Stand-in for io.ktor:ktor-serialization-gson 3.0.3 (not served by the registry): the gson()
// content-negotiation registration and a Gson converter for bodies sent and received by the server.
package io.ktor.serialization.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.http.withCharsetIfNeeded
import io.ktor.serialization.Configuration
import io.ktor.serialization.ContentConverter
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.reifiedType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import java.nio.charset.Charset

/** Converts bodies to and from JSON with [gson]. */
class GsonConverter(private val gson: Gson = Gson()) : ContentConverter {

    override suspend fun serialize(
        contentType: ContentType,
        charset: Charset,
        typeInfo: TypeInfo,
        value: Any?,
    ): OutgoingContent = TextContent(gson.toJson(value), contentType.withCharsetIfNeeded(charset))

    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? {
        val text = content.readRemaining().readText(charset)
        return gson.fromJson(text, typeInfo.reifiedType)
    }
}

/** Registers a Gson converter for [contentType], configured by [block]. */
fun Configuration.gson(
    contentType: ContentType = ContentType.Application.Json,
    block: GsonBuilder.() -> Unit = {},
) {
    val gson = GsonBuilder().apply(block).create()
    register(contentType, GsonConverter(gson))
}
