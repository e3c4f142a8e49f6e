/*
 * Routes HTTP-style API calls to editor operations and wraps the results as JSON, text or binary
 * responses. handle strips the query string and answers the informational paths directly; every
 * other path needs an editor from editorSupplier, or it gets a 503. A POST to /api/preset/batch
 * goes to handleBatch, and other paths go to handleToolCall. handleToolCall merges query and body
 * parameters, picks the first matching operation, runs it through ResultMapper, records it in
 * ActivityLog and maps errors to HTTP statuses. onChanged fires after a batch with at least one
 * success or after a successful non-GET call.
 */
package org.lansaza.lib.mcpcore

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.lansaza.lib.editorsdk.Editor
import kotlin.coroutines.cancellation.CancellationException

class ApiDispatcher(
    private val editorSupplier: () -> Editor?,
    private val appMetadata: AppMetadata,
    private val context: ApiContext = ApiContext.default(),
    private val onChanged: (() -> Unit)? = null
) {
    private val gson = Gson()

    /**
     * Merged in front of the response's own headers, so a response header with the same key wins
     * over these defaults.
     */
    private val defaultHeaders = mapOf("Cache-Control" to "no-store, no-cache")

    suspend fun handle(request: CallRequest): CallResult {
        // For example "/api/status?x=1" becomes "/api/status"; query values reach handlers
        // separately through request.query.
        val path = request.path.split("?", limit = 2)[0]

        return when (path) {
            "/api/ping" -> {
                val ctx = editorSupplier()?.getPresetInfo()
                // The value falls back to "none" when no editor is loaded or has no preset.
                val preset = ctx?.title ?: "none"
                CallResult.JsonResponse(
                    statusCode = 200,
                    value = gson.toJson(mapOf("status" to "ok", "app" to appMetadata.appName, "preset" to preset))
                )
            }
            "/api/guide" -> CallResult.TextResponse(200, AgentPromptBuilder.guideText())
            "/api/examples" -> CallResult.JsonResponse(
                200,
                gson.toJson(mapOf("data" to ClockTemplates.INSTANCE.getTemplates()))
            )
            "/api/llm-instructions" -> CallResult.TextResponse(
                200,
                AgentPromptBuilder.buildSystemPrompt(appMetadata, request.query["lang"])
            )
            "/api/status" -> {
                // Without an editor this path still answers 200, with status "no_preset", instead
                // of an error.
                val editor = editorSupplier()
                    ?: return CallResult.JsonResponse(
                        200,
                        gson.toJson(mapOf("data" to mapOf("status" to "no_preset")))
                    )
                CallResult.JsonResponse(200, gson.toJson(mapOf("data" to editor.getPresetInfo())))
            }
            "/api/openapi.json" -> CallResult.JsonResponse(200, AgentPromptBuilder.buildOpenApiJson(baseUrl = "", ctx = context))
            else -> {
                // The supplier is asked on every request, so each call sees whichever editor is
                // loaded at that moment.
                val editor = editorSupplier()
                    ?: return errorResponse(503, "NO_PRESET", "No preset loaded")
                // Only a POST takes the batch route; any other method on /api/preset/batch falls
                // through to normal tool routing.
                if (request.method.equals("POST", ignoreCase = true) && path == "/api/preset/batch") {
                    val body = request.body ?: return errorResponse(400, "MISSING_BODY", "Missing body")
                    return applyDefaultHeaders(handleBatch(editor, body), path)
                }
                applyDefaultHeaders(handleToolCall(request, path, editor), path)
            }
        }
    }

    private suspend fun handleBatch(editor: Editor, body: String): CallResult {
        return try {
            // The body must be a JSON array of ActionOp; an object or malformed JSON throws and
            // becomes a 400 INVALID_BATCH.
            val requests = gson.fromJson(body, Array<ActionOp>::class.java).toList()
            val response = ActionBatchExecutor.executeBatch(editor, requests, policy = context)
            // One successful operation is enough to signal a change, even if others in the batch
            // failed.
            if (response.results.any { it.ok }) {
                onChanged?.invoke()
            }
            CallResult.JsonResponse(200, gson.toJson(response))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // reported as a bad batch.
            throw e
        } catch (e: Exception) {
            errorResponse(400, "INVALID_BATCH", "Invalid batch request: ${e.message}")
        }
    }

    private suspend fun handleToolCall(request: CallRequest, path: String, editor: Editor): CallResult {
        val params = mutableMapOf<String, Any>()
        // Query parameters become call arguments.
        params.putAll(request.query)

        val body = request.body
        // Bodies are read only for POST, PUT and PATCH; a body sent with GET or DELETE is ignored.
        if (body != null && request.method.uppercase() in listOf("POST", "PUT", "PATCH")) {
            // Body fields never override values that are already present
            parseJsonToMap(body)?.forEach { (key, value) -> params.putIfAbsent(key, value) }
        }

        // Names with no matching HttpVerb constant make valueOf throw, which turns into a 405;
        // body parsing has already happened by then.
        val httpVerb = try {
            HttpVerb.valueOf(request.method.uppercase())
        } catch (e: Exception) {
            return errorResponse(405, "UNSUPPORTED_METHOD", "Unsupported method: ${request.method}")
        }

        // The first match wins, so the order of ApiOperations.methods decides between overlapping
        // patterns. Batch-only operations can never be reached over a single route.
        val matchedModule = ApiOperations.methods.firstOrNull { module ->
            if (module.batchOnly) return@firstOrNull false
            module.route.verb == httpVerb && matchPathPattern(module.route.path, path, params)
        } ?: return errorResponse(404, "NOT_FOUND", "Not found: ${request.method} $path")

        val result = ResultMapper.invoke(editor, matchedModule.name, ActionArgs(params), context)

        fun formatEntry(entry: Map.Entry<String, Any?>) = "${entry.key}=${entry.value}"

        // Auth tokens are left out of the activity log
        val paramStr = params.filter { it.key != "t" && it.key != "token" }
            .entries
            .joinToString(", ") { formatEntry(it) }

        return when (result) {
            is ActionResult.Success -> {
                // GET calls are treated as read-only and never trigger onChanged.
                if (httpVerb != HttpVerb.GET) {
                    onChanged?.invoke()
                }
                // Log text is capped at 100 characters; a 2048-byte result is logged as
                // "image(2048b)".
                val resultStr = when (val data = result.data) {
                    is ByteArray -> "image(${data.size}b)"
                    else -> data.toString().take(100)
                }
                ActivityLog.record(matchedModule.name, paramStr, true, resultStr)
                // Any ByteArray result is sent as image/jpeg, whatever operation produced it.
                if (result.data is ByteArray) {
                    CallResult.BinaryResponse(
                        statusCode = 200,
                        contentType = "image/jpeg",
                        bytes = result.data
                    )
                } else {
                    CallResult.JsonResponse(200, gson.toJson(mapOf("data" to result.data)))
                }
            }
            is ActionResult.Error -> {
                ActivityLog.record(matchedModule.name, paramStr, false, "${result.code}: ${result.message}")
                // The status comes from the error code, so an unknown code turns into a 500.
                val status = statusForErrorCode(result.code)
                val errMap = mutableMapOf<String, Any?>(
                    "code" to result.code,
                    "message" to result.message
                )
                // stackTrace is added only when the result carries one; otherwise the error object
                // has just code and message.
                if (result.stackTrace != null) {
                    errMap["stackTrace"] = result.stackTrace
                }
                CallResult.JsonResponse(
                    status,
                    gson.toJson(mapOf("error" to errMap))
                )
            }
        }
    }

    private fun applyDefaultHeaders(response: CallResult, path: String): CallResult {
        // Only /api/preset/ paths get the no-cache headers; every other response is returned
        // unchanged.
        if (!path.startsWith("/api/preset/")) return response
        return when (response) {
            is CallResult.JsonResponse -> response.copy(headers = defaultHeaders + response.headers)
            is CallResult.TextResponse -> response.copy(headers = defaultHeaders + response.headers)
            is CallResult.BinaryResponse -> response.copy(headers = defaultHeaders + response.headers)
        }
    }

    private fun errorResponse(status: Int, code: String, msg: String) =
        CallResult.JsonResponse(status, gson.toJson(mapOf("error" to mapOf("code" to code, "message" to msg))))

    companion object {
        fun statusForErrorCode(code: String): Int = when (code) {
            "INVALID_ARGUMENT", "MISSING_PARAM", "INVALID_PROPERTY_KEY", "INVALID_PROPERTY_VALUE" -> 400
            "UNKNOWN_METHOD", "MODULE_NOT_FOUND" -> 404
            else -> 500
        }

        fun parseJsonToMap(body: String): Map<String, String>? {
            return try {
                // asJsonObject throws for arrays or bare values, and the catch then returns null,
                // so handleToolCall adds no body parameters.
                val json = JsonParser.parseString(body).asJsonObject
                json.entrySet().associate { (key, element) ->
                    key to when {
                        // Objects, arrays and JSON null are not primitives and are kept as their
                        // JSON text.
                        element.isJsonPrimitive -> {
                            val prim = element.asJsonPrimitive
                            when {
                                prim.isNumber -> {
                                    val num = prim.asNumber
                                    // Whole numbers lose their decimal part, so 3.0 becomes "3"
                                    // while 3.5 stays "3.5".
                                    if (num.toDouble() == num.toLong().toDouble()) num.toLong().toString()
                                    else num.toString()
                                }
                                else -> prim.asString
                            }
                        }
                        else -> element.toString()
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

        fun matchPathPattern(pattern: String, actualPath: String, params: MutableMap<String, Any>): Boolean {
            val patternParts = pattern.split("/")
            val actualParts = actualPath.split("/")
            // Segment counts must be equal, so "/api/preset/{id}" never matches "/api/preset/a/b",
            // and a trailing slash adds an empty segment.
            if (patternParts.size != actualParts.size) return false
            val extracted = mutableMapOf<String, Any>()
            for (i in patternParts.indices) {
                val segment = patternParts[i]
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    // For the pattern "/api/x/{name}" and the path "/api/x/foo", this stores
                    // name=foo.
                    extracted[segment.removeSurrounding("{", "}")] = actualParts[i]
                } else if (segment != actualParts[i]) {
                    return false
                }
            }
            // Values are copied only after every segment matched, so a failed pattern leaves
            // params untouched. A successful match overwrites query or body values that share a
            // name.
            params.putAll(extracted)
            return true
        }
    }
}
