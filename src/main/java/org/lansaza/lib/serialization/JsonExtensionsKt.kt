/*
 * Gson-based extensions that read typed properties from JSON trees, write values into objects, and
 * convert between strings, streams, trees and objects using the shared GsonProvider instance. The
 * property readers return null when the element is not an object, the key is missing or the value
 * has the wrong shape. Most parsers turn a JsonSyntaxException into null or a skipped item, while
 * fromJson and readJson let it propagate.
 */
package org.lansaza.lib.serialization

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Type
import kotlin.reflect.KClass

fun JsonElement.getElement(name: String): JsonElement? =
    if (isJsonObject && asJsonObject.has(name)) {
        asJsonObject.get(name)
    } else {
        null
    }
/**
 * Any primitive is accepted, so numbers and booleans come back in their string form.
 */
fun JsonElement.getStringProperty(name: String): String? {
    val element = getElement(name)
    return if (element?.isJsonPrimitive == true) {
        element.asString
    } else {
        null
    }
}

fun JsonElement.getObjectProperty(name: String): JsonObject? {
    val element = getElement(name)
    return if (element?.isJsonObject == true) {
        element.asJsonObject
    } else {
        null
    }
}

fun JsonElement.getArrayProperty(name: String): JsonArray? {
    val element = getElement(name)
    return if (element?.isJsonArray == true) {
        element.asJsonArray
    } else {
        null
    }
}

/**
 * Parses the primitive's text, so "12" and 12 both give 12, while "12.5" and true give null.
 */
fun JsonElement.getIntProperty(name: String): Int? {
    val element = getElement(name)
    return if (element?.isJsonPrimitive == true) {
        element.asString.toIntOrNull()
    } else {
        null
    }
}

/**
 * Missing, non-primitive or unmatched values fall back to the enum's first constant through
 * enumFromName.
 */
fun <T : Enum<T>> JsonElement.getEnumProperty(name: String, enumClass: KClass<T>): T {
    val element = getElement(name)
    return element?.takeIf { it.isJsonPrimitive }
        ?.asString
        .enumFromName(enumClass)
}

/**
 * A null value removes the key instead of storing JSON null, and any other type is stored as its
 * toString text.
 */
fun JsonObject.putValue(key: String, any: Any?) {
    when(any) {
        null -> remove(key)
        is JsonElement -> add(key, any)
        is Number -> addProperty(key, any)
        is Boolean -> addProperty(key, any)
        is String -> addProperty(key, any)
        else -> addProperty(key, any.toString())
    }
}

/**
 * Invalid JSON or input that is not an array gives an empty array, and entries that are not
 * primitives are skipped.
 */
fun String.parseStringArray(): Array<String> {
    val result = ArrayList<String>()
    val array: JsonArray? = this.fromJsonOrNull(JsonArray::class.java)
    if (array != null) {
        for (i in 0 until array.size()) {
            if (array[i].isJsonPrimitive) result.add(array[i].asString)
        }
    }
    return result.toTypedArray()
}

fun <T> JsonElement.fromJsonElement(type: Class<T>): T? {
    return try {
        GsonProvider.gson.fromJson(this, type)
    } catch (e: JsonSyntaxException) {
        null
    }
}

fun <T> JsonObject.fromJsonObject(type: Class<T>): T? {
    return try {
        GsonProvider.gson.fromJson(this, type)
    } catch (e: JsonSyntaxException) {
        null
    }
}

fun <T> String.fromJsonOrNull(type: Class<T>): T? {
    return try {
        GsonProvider.gson.fromJson(this, type)
    } catch (ignored: JsonSyntaxException) {
        null
    }
}

@Throws(JsonSyntaxException::class)
fun <T> String.fromJson(type: Class<T>): T? {
    return GsonProvider.gson.fromJson(this, type)
}

fun <T> String.fromJsonType(type: Type): T? {
    return try {
        GsonProvider.gson.fromJson<T>(this, type)
    } catch (ignored: JsonSyntaxException) {
        null
    }
}

/**
 * Each element is converted separately, so a bad element is dropped and the rest are kept.
 */
fun <T> String.fromJsonList(type: Class<T>): List<T> {
    val list = ArrayList<T>()
    val array = fromJsonOrNull(JsonArray::class.java)
    array?.let {
        for (i in 0 until it.size()) {
            try {
                val item = GsonProvider.gson.fromJson(it[i], type)
                list.add(item)
            } catch (ignore: JsonSyntaxException) {
            }
        }
    }
    return list
}

/**
 * A new Gson is built on each call so that this output keeps null members, which the shared
 * instance drops.
 */
fun JsonElement.toJsonString(): String = GsonProvider.gson.newBuilder().serializeNulls().create().toJson(this)

fun Any.toJsonAny(): String = GsonProvider.gson.toJson(this)

fun Any.toJsonElement(): JsonElement = GsonProvider.gson.toJsonTree(this)

/**
 * Decodes the stream as UTF-8 and closes it through use, and parse errors propagate to the caller.
 */
fun <T> InputStream.readJson(type: Class<T>): T {
    return InputStreamReader(this, "UTF-8").use { reader ->
        GsonProvider.gson.fromJson(reader, type)
    }
}
