/*
 * Serves MCP JSON-RPC messages. handleMessage parses the body and lets initialize and the
 * initialized notification through without a session. Every other method needs a session that
 * exists and is marked initialized. Sessions live in an access-ordered map capped at twenty. Tool
 * calls are looked up in McpToolRegistry and routed by source to ActionDispatcher, ResultMapper or
 * ActionBatchExecutor, after their arguments are turned from Gson trees into plain maps, lists and
 * strings. Each reply is wrapped in a JSON-RPC envelope by the response builders.
 */
package org.lansaza.lib.mcpcore.mcp

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.mcpcore.ActionArgs
import org.lansaza.lib.mcpcore.ActionBatchExecutor
import org.lansaza.lib.mcpcore.ActionDispatcher
import org.lansaza.lib.mcpcore.ActionOp
import org.lansaza.lib.mcpcore.ActionResult
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcpcore.ResultMapper

/**
 * Handles MCP Streamable HTTP protocol requests.
 * Dispatches tool calls to ActionDispatcher, MethodRegistry or ActionBatchExecutor.
 */
class McpRequestHandler(
    private val editorSupplier: () -> Editor?,
    private val appMetadata: AppMetadata,
    private val context: ApiContext = ApiContext.default(),
    private val onRefresh: (() -> Unit)? = null
) {
    private val gson = Gson()
    /**
     * The third argument turns on access order, so each lookup moves a session to the end and the
     * first key is the least recently used; handleInitialize evicts from the front.
     */
    private val sessions = LinkedHashMap<String, McpSession>(16, 0.75f, true)
    /**
     * When twenty sessions are stored, the next initialize removes the stalest one before storing
     * its own.
     */
    private val maxSessions = 20

    /**
     * Success data becomes a byte count for a ByteArray, "OK" for null, and Gson JSON otherwise;
     * errors become "code: message" with isError set.
     */
    private fun toToolResponse(id: JsonElement?, result: ActionResult): McpResponse = when (result) {
        is ActionResult.Success -> {
            val text = when (val data = result.data) {
                is ByteArray -> "[Binary: ${data.size} bytes]"
                null -> "OK"
                else -> gson.toJson(data)
            }
            textResponse(id, text, isError = false)
        }
        is ActionResult.Error -> {
            textResponse(id, "${result.code}: ${result.message}", isError = true)
        }
    }

    private fun handleInitialize(root: JsonObject): McpResponse {
        // Create a new session for this initialize request
        val session = McpSession()

        // Evict oldest sessions if at capacity
        while (sessions.size >= maxSessions) {
            val oldest = sessions.keys.firstOrNull() ?: break
            sessions.remove(oldest)
        }
        sessions[session.id] = session

        val result = mapOf(
            "protocolVersion" to "2025-03-26",
            "capabilities" to mapOf(
                "tools" to mapOf("listChanged" to false)
            ),
            "serverInfo" to mapOf(
                "name" to "Kustom Editor (${appMetadata.appName})",
                "version" to "1.0.0"
            )
        )
        // The request id is echoed back as its plain Gson value, or as JSON null when it is
        // absent.
        val idElem = root.get("id")
        val response = mapOf(
            "jsonrpc" to "2.0",
            "id" to if (idElem != null) gson.fromJson(idElem, Any::class.java) else null,
            "result" to result
        )
        // The new session id is returned in McpResponse for the transport to pass on; the session
        // stays uninitialized until notifications/initialized names it.
        return McpResponse(200, gson.toJson(response), session.id)
    }

    private fun handleToolsList(id: JsonElement?): McpResponse {
        val result = mapOf("tools" to McpToolRegistry.getToolDescriptors())
        return resultResponse(id, result)
    }

    /**
     * Missing params or a missing tool name give JSON-RPC -32602 errors, but an unknown tool or a
     * missing editor is reported as a tool result with isError.
     */
    private suspend fun handleToolsCall(id: JsonElement?, root: JsonObject): McpResponse {
        val params = root.getAsJsonObject("params") ?: return errorResponse(id, -32602, "Missing params")
        val toolName = params.get("name")?.asString
            ?: return errorResponse(id, -32602, "Missing tool name")

        // Extract arguments as a generic map
        val argsObj = params.getAsJsonObject("arguments")
        val argsMap = mutableMapOf<String, Any?>()
        // Arguments are optional; without an arguments object the map stays empty.
        argsObj?.entrySet()?.forEach { (key, value) ->
            argsMap[key] = toPlainValue(value)
        }

        val tool = McpToolRegistry.findTool(toolName)
            ?: return textResponse(id, "Unknown tool: $toolName", isError = true)

        val editor = editorSupplier()
            ?: return textResponse(id, "No preset loaded", isError = true)

        return when (tool.source) {
            McpToolSource.ACTION -> {
                val args = ActionArgs(argsMap)
                val result = ActionDispatcher.execute(editor, tool.methodName, args, context)
                // onRefresh runs only after a successful action; QUERY calls never trigger it.
                if (result is ActionResult.Success) onRefresh?.invoke()
                toToolResponse(id, result)
            }
            McpToolSource.QUERY -> {
                val args = ActionArgs(argsMap)
                val result = ResultMapper.invoke(editor, tool.methodName, args, context)
                toToolResponse(id, result)
            }
            McpToolSource.BATCH -> {
                val operations = parseOperations(argsMap)
                val result = ActionBatchExecutor.executeBatch(editor, operations, policy = context)
                // Refresh fires if at least one operation succeeded; the batch report is returned
                // with isError false even when some operations failed.
                if (result.results.any { it.ok }) onRefresh?.invoke()
                textResponse(id, gson.toJson(result), isError = false)
            }
        }
    }

    /**
     * Non-map entries are dropped; a missing opId becomes "op", a missing action an empty string,
     * and non-map params an empty map. Without an operations list the result is an empty list.
     */
    private fun parseOperations(args: Map<String, Any?>): List<ActionOp> {
        val ops = args["operations"] as? List<*> ?: return emptyList()
        return ops.filterIsInstance<Map<*, *>>().map { op ->
            val opMap = op as Map<String, Any?>
            ActionOp(
                opId = opMap["opId"]?.toString() ?: "op",
                action = opMap["action"]?.toString() ?: "",
                params = (opMap["params"] as? Map<String, Any>) ?: emptyMap()
            )
        }
    }

    /** Convert a JsonElement to a plain Kotlin value (Map, List, String, Number, Boolean, null). */
    @Suppress("UNCHECKED_CAST")
    private fun toPlainValue(elem: JsonElement): Any? = when {
        elem.isJsonNull -> null
        elem.isJsonPrimitive -> {
            val primitive = elem.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isNumber -> {
                    val number = primitive.asNumber
                    // Numbers come out as strings, and integral values lose their fraction: 3 or
                    // 3.0 gives "3", while 2.5 stays "2.5".
                    if (number.toDouble() == number.toLong().toDouble()) number.toLong().toString() else number.toString()
                }
                else -> primitive.asString
            }
        }
        elem.isJsonArray -> elem.asJsonArray.map { toPlainValue(it) }
        elem.isJsonObject -> {
            val map = mutableMapOf<String, Any?>()
            for ((key, value) in elem.asJsonObject.entrySet()) {
                map[key] = toPlainValue(value)
            }
            map
        }
        else -> elem.toString()
    }

    // ── Response builders ──────────────────────────────────

    private fun errorResponse(id: JsonElement?, code: Int, message: String): McpResponse {
        val response = mapOf(
            "jsonrpc" to "2.0",
            "id" to if (id != null) gson.fromJson(id, Any::class.java) else null,
            "error" to mapOf("code" to code, "message" to message)
        )
        // JSON-RPC errors still go out with HTTP 200, and the error is carried in the body.
        return McpResponse(200, gson.toJson(response))
    }

    private fun resultResponse(id: JsonElement?, result: Any): McpResponse {
        val response = mapOf(
            "jsonrpc" to "2.0",
            "id" to gson.fromJson(id, Any::class.java),
            "result" to result
        )
        return McpResponse(200, gson.toJson(response))
    }

    /**
     * Builds the MCP tool result shape, a single text content item, and adds isError only when
     * true, so successful results leave the field out.
     */
    private fun textResponse(id: JsonElement?, text: String, isError: Boolean): McpResponse {
        val result = mutableMapOf<String, Any>(
            "content" to listOf(mapOf("type" to "text", "text" to text))
        )
        if (isError) {
            result["isError"] = true
        }
        return resultResponse(id, result)
    }

    /**
     * A body that is not valid JSON, or not a JSON object, gives -32700 with a null id; a missing
     * method gives -32600.
     */
    suspend fun handleMessage(body: String, sessionId: String? = null): McpResponse {
        val root: JsonObject = try {
            JsonParser.parseString(body).asJsonObject
        } catch (e: Exception) {
            return errorResponse(null, -32700, "Parse error: ${e.message}")
        }

        val id = root.get("id")
        val method = root.get("method")?.asString
            ?: return errorResponse(id, -32600, "Missing method field")

        // initialize doesn't require a session
        if (method == "initialize") {
            return handleInitialize(root)
        }

        // notifications/initialized is a client notification — mark the session and acknowledge
        if (method == "notifications/initialized") {
            // An unknown or absent session id is ignored, and the 202 is still returned.
            sessions[sessionId]?.markInitialized()
            return McpResponse(202, "") // No request ID → no response body needed
        }

        // All other methods require an initialized session
        val session = sessionId?.let { sessions[it] }
        if (session == null || !session.isInitialized) {
            return errorResponse(id, -32600, "Not initialized. Send initialize first.")
        }

        return when (method) {
            "tools/list" -> handleToolsList(id)
            "tools/call" -> handleToolsCall(id, root)
            "ping" -> resultResponse(id, emptyMap<String, Any>())
            else -> errorResponse(id, -32601, "Method not found: $method")
        }
    }
}
