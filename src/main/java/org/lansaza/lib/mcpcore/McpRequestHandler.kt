package org.lansaza.lib.mcpcore

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.lansaza.lib.editorsdk.Editor

class McpRequestHandler(
    private val editorSupplier: () -> Editor?,
    private val appMetadata: AppMetadata,
    private val context: ApiContext = ApiContext.default(),
    private val onChanged: (() -> Unit)? = null
) {
    private val gson = Gson()

    private val defaultHeaders = mapOf("Cache-Control" to "no-store, no-cache")

    suspend fun handle(request: HttpRequest): HttpResponse {
        // The query string is dropped, so query values never reach params.
        val path = request.path.split("?", limit = 2)[0]

        return when (path) {
            "/api/ping" -> {
                val ctx = editorSupplier()?.presetInfo()
                // The value falls back to "none" when no editor is loaded or I() is null.
                val preset = ctx?.I() ?: "none"
                HttpResponse.JsonResponse(
                    statusCode = 200,
                    body = gson.toJson(mapOf("status" to "ok", "app" to appMetadata.appName, "preset" to preset))
                )
            }
            "/api/guide" -> HttpResponse.TextResponse(200, AgentPromptBuilder.guideText())
            "/api/examples" -> HttpResponse.JsonResponse(
                200,
                gson.toJson(mapOf("data" to ClockTemplates.getTemplates()))
            )
            "/api/llm-instructions" -> HttpResponse.TextResponse(
                200,
                AgentPromptBuilder.buildSystemPrompt(appMetadata, request.headers["lang"])
            )
            "/api/status" -> {
                val editor = editorSupplier()
                    ?: return HttpResponse.JsonResponse(
                        200,
                        gson.toJson(mapOf("data" to mapOf("status" to "no_preset")))
                    )
                HttpResponse.JsonResponse(200, gson.toJson(mapOf("data" to editor.presetInfo())))
            }
            "/api/openapi.json" -> HttpResponse.JsonResponse(200, AgentPromptBuilder.buildOpenApiJson(baseUrl = "", ctx = context))
            else -> {
                // The routes above still answer without a preset. Every other route needs an
                // editor.
                val editor = editorSupplier()
                    ?: return errorResponse(503, "NO_PRESET", "No preset loaded")
                // Batch requests skip module lookup, and only POST reaches them.
                if (request.method.equals("POST", ignoreCase = true) && path == "/api/preset/batch") {
                    val body = request.body ?: return errorResponse(400, "MISSING_BODY", "Missing body")
                    return applyDefaultHeaders(handleBatch(editor, body), path)
                }
                applyDefaultHeaders(handleToolCall(request, path, editor), path)
            }
        }
    }

    private suspend fun handleBatch(editor: Editor, body: String): HttpResponse {
        return try {
            val requests = gson.fromJson(body, Array<BatchRequestItem>::class.java).toList()
            val response = ActionBatchExecutor.executeBatch(editor, requests, ctx = context)
            // One successful item is enough to signal a change, even if the other items failed.
            if (response.resultList.any { it.isOk() }) {
                onChanged?.invoke()
            }
            HttpResponse.JsonResponse(200, gson.toJson(response))
        } catch (e: Exception) {
            // Any failure while parsing or executing becomes a 400, and the exception message is
            // shown to the caller.
            errorResponse(400, "INVALID_BATCH", "Invalid batch request: ${e.message}")
        }
    }

    private suspend fun handleToolCall(request: HttpRequest, path: String, editor: Editor): HttpResponse {
        val params = mutableMapOf<String, Any>()
        // Request headers become call arguments, so a header can supply a parameter.
        params.putAll(request.headers)

        val body = request.body
        if (body != null && request.method.uppercase() in listOf("POST", "PUT", "PATCH")) {
            // Body fields never override values that are already present
            parseJsonToMap(body)?.forEach { (key, value) -> params.putIfAbsent(key, value) }
        }

        val httpVerb = try {
            HttpVerb.valueOf(request.method.uppercase())
        } catch (e: Exception) {
            return errorResponse(405, "UNSUPPORTED_METHOD", "Unsupported method: ${request.method}")
        }

        // The first matching module in registry order wins. Batch-only modules are reachable only
        // through the batch route.
        val matchedModule = ModuleRegistry.modules().firstOrNull { module ->
            if (module.hasBatchOnly) return@firstOrNull false
            module.routeSpec.method == httpVerb && matchPathPattern(module.routeSpec.pattern, path, params)
        } ?: return errorResponse(404, "NOT_FOUND", "Not found: ${request.method} $path")

        val result = MethodRegistry.invoke(editor, matchedModule.methodName, ActionArgs(params), context)

        fun formatEntry(e: Map.Entry<String, Any?>) = "${e.key}=${e.value}"

        // Auth tokens are left out of the activity log
        val paramStr = params.filter { it.key != "t" && it.key != "token" }
            .entries
            .joinToString(", ") { formatEntry(it) }

        return when (result) {
            is ActionResult.Success -> {
                // Any successful non-GET call is treated as a change, even if it altered nothing.
                if (httpVerb != HttpVerb.GET) {
                    onChanged?.invoke()
                }
                // The log summary is capped at 100 characters, and images are logged only by their
                // size.
                val resultStr = when (val d = result.data) {
                    is ByteArray -> "image(${d.size}b)"
                    else -> d.toString().take(100)
                }
                ActivityLog.record(matchedModule.methodName, paramStr, true, resultStr)
                // Byte results are always sent as JPEG, whatever their content.
                if (result.data is ByteArray) {
                    HttpResponse.BinaryResponse(
                        statusCode = 200,
                        contentType = "image/jpeg",
                        body = result.data as ByteArray
                    )
                } else {
                    HttpResponse.JsonResponse(200, gson.toJson(mapOf("data" to result.data)))
                }
            }
            is ActionResult.Error -> {
                ActivityLog.record(matchedModule.methodName, paramStr, false, "${result.code}: ${result.message}")
                val status = statusForErrorCode(result.code)
                val errMap = mutableMapOf<String, Any?>(
                    "code" to result.code,
                    "message" to result.message
                )
                if (result.stackTrace != null) {
                    errMap["stackTrace"] = result.stackTrace
                }
                HttpResponse.JsonResponse(
                    status,
                    gson.toJson(mapOf("error" to errMap))
                )
            }
        }
    }

    private fun applyDefaultHeaders(response: HttpResponse, path: String): HttpResponse {
        // Only preset routes get the no-cache headers. Headers already on the response win over
        // the defaults.
        if (!path.startsWith("/api/preset/")) return response
        return when (response) {
            is HttpResponse.JsonResponse -> response.copy(headers = defaultHeaders + response.headers)
            is HttpResponse.TextResponse -> response.copy(headers = defaultHeaders + response.headers)
            is HttpResponse.BinaryResponse -> response.copy(headers = defaultHeaders + response.headers)
        }
    }

    private fun errorResponse(status: Int, code: String, msg: String) =
        HttpResponse.JsonResponse(status, gson.toJson(mapOf("error" to mapOf("code" to code, "message" to msg))))

    companion object {
        // Error codes that are not listed map to 500.
        fun statusForErrorCode(code: String): Int = when (code) {
            "INVALID_ARGUMENT", "MISSING_PARAM", "INVALID_PROPERTY_KEY", "INVALID_PROPERTY_VALUE" -> 400
            "UNKNOWN_METHOD", "MODULE_NOT_FOUND" -> 404
            else -> 500
        }

        fun parseJsonToMap(body: String): Map<String, String>? {
            return try {
                val json = JsonParser.parseString(body).asJsonObject
                json.entrySet().associate { (key, element) ->
                    key to when {
                        element.isJsonPrimitive -> {
                            val prim = element.asJsonPrimitive
                            when {
                                prim.isNumber -> {
                                    val num = prim.asNumber
                                    // Whole numbers lose their fraction, so 5.0 becomes "5" while
                                    // 2.5 stays "2.5".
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
                // A body that is not a JSON object is ignored completely rather than failing the
                // request.
                null
            }
        }

        fun matchPathPattern(pattern: String, actualPath: String, params: MutableMap<String, Any>): Boolean {
            val patternParts = pattern.split("/")
            val actualParts = actualPath.split("/")
            // The segment counts must be equal, so a trailing slash adds an empty segment and
            // "/a/" never matches "/a".
            if (patternParts.size != actualParts.size) return false
            val extracted = mutableMapOf<String, Any>()
            for (i in patternParts.indices) {
                val p = patternParts[i]
                // A segment in braces captures the path text under the name inside the braces.
                // "{id}" against "abc" gives id=abc.
                if (p.startsWith("{") && p.endsWith("}")) {
                    extracted[p.removeSurrounding("{", "}")] = actualParts[i]
                } else if (p != actualParts[i]) {
                    return false
                }
            }
            // Captures are copied only after the whole pattern matches, so a rejected module
            // leaves params untouched. Path values replace header or body values with the same
            // name.
            params.putAll(extracted)
            return true
        }
    }
}
