/*
 * Turns editor results into Android Bundles where every reply has a boolean "success" plus either
 * a "data" string or "error_code" and "error_message". resultBundle unwraps an EditorResult and
 * passes any payload to valueToString, which picks an encoding by runtime type and hands
 * descriptors to the JSON builders below. joinKeys separately flattens an incoming Bundle into one
 * text line.
 */
package org.lansaza.lib.mcpprovider

import app.editor.model.AnimationDescriptor
import app.editor.model.EditorResult
import app.editor.model.GlobalDescriptor
import app.editor.model.ModuleDescriptor
import app.editor.model.PropertyDescriptor
import app.editor.model.PropertyMode
import app.editor.model.TouchEventDescriptor

import android.os.Bundle
import android.util.Base64

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.editorsdk.model.EditorModuleType

/**
 * Builds response [Bundle]s. Payloads that can't be carried as a typed `Bundle` value
 * travel as strings, structured values as JSON.
 */
object ResponseBundler {

    private val gson = Gson()

    /**
     * Skips "method" and renders other keys as key=value; a value that isn't a String falls back
     * to getInt, so other types show as 0. E.g. {method=list, id="m1", n=3} gives "id=m1, n=3",
     * ordered as keySet returns them; a null bundle gives "".
     */
    fun joinKeys(bundle: Bundle?): String {
        if (bundle == null) return ""
        return bundle.keySet()
            .filter { it != "method" }
            .joinToString(", ") { key -> "$key=${bundle.getString(key) ?: bundle.getInt(key, 0)}" }
    }

    fun errorBundle(code: String, message: String): Bundle = Bundle().apply {
        putBoolean("success", false)
        putString("error_code", code)
        putString("error_message", message)
    }

    /**
     * Success payloads always pass through valueToString, so "data" is a string whatever T is;
     * errors carry the code's name.
     */
    fun <T : Any> resultBundle(result: EditorResult<T>): Bundle {
        val bundle = Bundle()
        when (result) {
            is EditorResult.Success -> {
                bundle.putBoolean("success", true)
                bundle.putString("data", valueToString(result.data))
            }
            is EditorResult.Error -> {
                bundle.putBoolean("success", false)
                bundle.putString("error_code", result.code.name)
                bundle.putString("error_message", result.message)
            }
        }
        return bundle
    }

    fun dataBundle(data: String = ""): Bundle = Bundle().apply {
        putBoolean("success", true)
        putString("data", data)
    }

    /**
     * Branches are tried top to bottom and the first matching type wins; unlisted types such as
     * maps fall to gson.toJson. Unit becomes "", byte arrays a single-line Base64 string.
     */
    private fun <T : Any> valueToString(value: T): String = when (value) {
        is Unit -> ""
        is String -> value
        is ByteArray -> Base64.encodeToString(value, Base64.NO_WRAP)
        is Pair<*, *> -> JsonObject().apply {
            // Both halves are stored as toString text, so Pair(1, 2) yields the strings "1" and
            // "2", not numbers.
            addProperty("first", value.first?.toString())
            addProperty("second", value.second?.toString())
        }.toString()
        is ModuleDescriptor -> gson.toJson(moduleToJson(value))
        is PropertyDescriptor -> gson.toJson(propertyToJson(value))
        is PresetInfo -> gson.toJson(value)
        is List<*> -> JsonArray().apply {
            for (item in value) {
                // Each element is encoded on its own, so mixed lists work; module types become
                // their bare name, and other items go through Gson reflection.
                when (item) {
                    is ModuleDescriptor -> add(moduleToJson(item))
                    is PropertyDescriptor -> add(propertyToJson(item))
                    is GlobalDescriptor -> add(globalToJson(item))
                    is AnimationDescriptor -> add(gson.toJsonTree(item))
                    is TouchEventDescriptor -> add(gson.toJsonTree(item))
                    is EditorModuleType -> add(item.name)
                    else -> add(gson.toJsonTree(item))
                }
            }
        }.toString()
        is PropertyMode -> JsonObject().apply {
            // Each mode gets a fixed "mode" tag; only Formula and Global add a second field.
            when (value) {
                is PropertyMode.Static -> addProperty("mode", "STATIC")
                is PropertyMode.Formula -> {
                    addProperty("mode", "FORMULA")
                    addProperty("expression", value.expression)
                }
                is PropertyMode.Global -> {
                    addProperty("mode", "GLOBAL")
                    addProperty("globalKey", value.globalKey)
                }
            }
        }.toString()
        else -> gson.toJson(value)
    }

    /**
     * Recurses into children, so the JSON nests as deep as the module tree; a leaf gets an empty
     * children array.
     */
    private fun moduleToJson(module: ModuleDescriptor): JsonObject = JsonObject().apply {
        addProperty("moduleId", module.moduleId)
        addProperty("type", module.type)
        addProperty("title", module.title)
        add(
            "children",
            JsonArray().apply {
                for (child in module.children) {
                    add(moduleToJson(child))
                }
            },
        )
    }

    private fun propertyToJson(property: PropertyDescriptor): JsonObject = JsonObject().apply {
        addProperty("key", property.key)
        addProperty("type", property.type)
        addProperty("name", property.name)
        // The value is stringified whatever its type, so callers always see a string or null here.
        addProperty("value", property.value?.toString())
        addProperty("canBeFormula", property.canBeFormula)
        addProperty("canBeGlobal", property.canBeGlobal)
    }

    private fun globalToJson(global: GlobalDescriptor): JsonObject = JsonObject().apply {
        addProperty("key", global.key)
        addProperty("type", global.type)
        addProperty("value", global.value)
        addProperty("title", global.title)
    }
}
