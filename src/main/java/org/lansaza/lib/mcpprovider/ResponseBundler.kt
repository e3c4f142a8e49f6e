package org.lansaza.lib.mcpprovider

import mcpmodel.CallResult
import mcpmodel.ModuleNode
import mcpmodel.OptionInfo
import mcpmodel.SerializedEntry
import mcpmodel.SerializedRecord
import mcpmodel.SettingInfo
import mcpmodel.ValueMode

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

    fun joinKeys(bundle: Bundle?): String {
        // A null bundle yields an empty string.
        if (bundle == null) return ""
        // The "method" key is left out. A value that isn't a String falls back to getInt, so a key
        // holding any other type, such as a long or boolean, prints as 0.
        return bundle.keySet()
            .filter { it != "method" }
            .joinToString(", ") { key -> "$key=${bundle.getString(key) ?: bundle.getInt(key, 0)}" }
    }

    fun errorBundle(code: String, message: String): Bundle = Bundle().apply {
        putBoolean("success", false)
        putString("error_code", code)
        putString("error_message", message)
    }

    fun <T : Any> resultBundle(result: CallResult<T>): Bundle {
        val bundle = Bundle()
        when (result) {
            is CallResult.Success -> {
                bundle.putBoolean("success", true)
                bundle.putString("data", valueToString(result.payload))
            }
            is CallResult.Failure -> {
                bundle.putBoolean("success", false)
                // The enum constant name is sent, so renaming a constant changes the wire value.
                bundle.putString("error_code", result.errorCode.name)
                bundle.putString("error_message", result.errorMessage)
            }
        }
        return bundle
    }

    fun dataBundle(data: String = ""): Bundle = Bundle().apply {
        putBoolean("success", true)
        putString("data", data)
    }

    /**
     * Branch order matters. Types with their own mapping must come before the final Gson fallback,
     * which serializes any other object reflectively.
     */
    private fun <T : Any> valueToString(value: T): String = when (value) {
        is Unit -> ""
        is String -> value
        is ByteArray -> Base64.encodeToString(value, Base64.NO_WRAP)
        is Pair<*, *> -> JsonObject().apply {
            // A null member becomes JSON null, not the text "null".
            addProperty("first", value.first?.toString())
            addProperty("second", value.second?.toString())
        }.toString()
        is ModuleNode -> gson.toJson(moduleToJson(value))
        is SettingInfo -> gson.toJson(settingToJson(value))
        is PresetInfo -> gson.toJson(value)
        is List<*> -> JsonArray().apply {
            for (item in value) {
                when (item) {
                    is ModuleNode -> add(moduleToJson(item))
                    is SettingInfo -> add(settingToJson(item))
                    is OptionInfo -> add(optionToJson(item))
                    is SerializedEntry -> add(gson.toJsonTree(item))
                    is SerializedRecord -> add(gson.toJsonTree(item))
                    is EditorModuleType -> add(item.name)
                    else -> add(gson.toJsonTree(item))
                }
            }
        }.toString()
        is ValueMode -> JsonObject().apply {
            when (value) {
                is ValueMode.Static -> addProperty("mode", "STATIC")
                is ValueMode.Formula -> {
                    addProperty("mode", "FORMULA")
                    addProperty("expression", value.getExpressionText())
                }
                is ValueMode.Global -> {
                    addProperty("mode", "GLOBAL")
                    addProperty("globalKey", value.getGlobalKeyText())
                }
            }
        }.toString()
        else -> gson.toJson(value)
    }

    private fun moduleToJson(module: ModuleNode): JsonObject = JsonObject().apply {
        addProperty("moduleId", module.getId())
        addProperty("type", module.getTypeName())
        addProperty("title", module.getTitleText())
        add(
            "children",
            JsonArray().apply {
                // Recurses through the whole child tree, so nesting depth in the JSON matches the
                // module hierarchy.
                for (child in module.getChildList()) {
                    add(moduleToJson(child))
                }
            },
        )
    }

    private fun settingToJson(setting: SettingInfo): JsonObject = JsonObject().apply {
        addProperty("key", setting.getKeyString())
        addProperty("type", setting.getTypeName())
        addProperty("name", setting.getNameText())
        // A null value stays JSON null. Any other value is sent as its toString text, whatever its
        // type.
        addProperty("value", setting.getValueObject()?.toString())
        addProperty("canBeFormula", setting.isFormulaAllowed())
        addProperty("canBeGlobal", setting.isGlobalAllowed())
    }

    private fun optionToJson(option: OptionInfo): JsonObject = JsonObject().apply {
        addProperty("key", option.getKeyText())
        addProperty("type", option.getTypeText())
        addProperty("value", option.getValueText())
        addProperty("title", option.getTitleText())
    }
}
