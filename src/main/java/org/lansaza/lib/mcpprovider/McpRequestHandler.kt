package org.lansaza.lib.mcpprovider

import android.os.Bundle
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.lansaza.config.BuildEnv
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.mcpcore.ActionArgs
import org.lansaza.lib.mcpcore.ActionResult
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.ResultMapper
import org.lansaza.lib.mcpcore.SettingsReader

/**
 * Routes MCP content provider calls to [Editor] commands.
 */
object McpRequestHandler {

    private val gson = Gson()

    /**
     * Build a [SettingsReader] from a [Bundle]. Any field whose `Bundle.getString(name)`
     * returns non-null is exposed verbatim. Bundle fields that are not strings (e.g. ints)
     * are stringified via `toString()`.
     *
     * Two reserved keys go through special handling:
     * - `_arg`: raw JSON object string. Parsed as a JSON object and merged into the field map.
     *   Existing bundle fields are NOT overwritten by `_arg` values (direct fields win).
     * - `_argb64`: base64-encoded raw JSON object string. Decoded then parsed identically
     *   to `_arg`.
     */
    private fun parseArguments(bundle: Bundle?): SettingsReader {
        val fields = mutableMapOf<String, String?>()
        // Every bundle key is copied, including `_arg` and `_argb64` themselves, so the raw JSON
        // strings also reach the reader. A null bundle value is stored as null.
        bundle?.keySet()?.forEach { key ->
            val direct = bundle.getString(key) ?: bundle.get(key)?.toString()
            fields[key] = direct
        }

        // Determine the JSON blob, if any. Plain `_arg` takes precedence over `_argb64`.
        val rawArg = bundle?.getString("_arg")
        // `_argb64` is read only when `_arg` is absent, even if `_arg` holds malformed JSON.
        val argJson: String? = when {
            rawArg != null -> rawArg
            bundle != null -> {
                val b64 = bundle.getString("_argb64")
                b64?.let {
                    try {
                        // The URL-safe alphabet is expected and padding is optional. A decode
                        // failure yields null, so no JSON is merged.
                        String(Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            else -> null
        }
        if (argJson != null) {
            try {
                // Input that is not a JSON object throws here, and the whole merge is skipped.
                val argObj = JsonParser.parseString(argJson).asJsonObject
                argObj.entrySet().forEach { (key, value) ->
                    // Only merge if no direct bundle field has already provided this key.
                    if (!fields.containsKey(key) || fields[key] == null) {
                        // Primitives are stored unquoted. Objects, arrays and JSON null are stored
                        // as JSON text, with null becoming "null".
                        fields[key] = if (value.isJsonPrimitive) value.asString else value.toString()
                    }
                }
            } catch (_: Exception) {
                // Malformed JSON is ignored.
            }
        }
        return ActionArgs(fields)
    }

    fun dispatch(editor: Editor, method: String, bundle: Bundle?): Bundle {
        val args = parseArguments(bundle)
        val apiCtx = ApiContext(BuildEnv.isDebug(), BuildEnv.isExperimental())
        // Blocks the calling thread until the registry call finishes.
        val mcpResult: ActionResult = runBlocking { ResultMapper.invoke(editor, method, args, apiCtx) }

        return when (mcpResult) {
            is ActionResult.Success -> {
                // Null data becomes an empty string, not the text "null".
                val json = if (mcpResult.data != null) gson.toJson(mcpResult.data) else ""
                ResponseBundler.dataBundle(json)
            }
            is ActionResult.Error -> {
                ResponseBundler.errorBundle(mcpResult.code, mcpResult.message)
            }
        }
    }
}
