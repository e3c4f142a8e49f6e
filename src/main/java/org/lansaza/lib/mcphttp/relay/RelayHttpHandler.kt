/*
 * Turns each relayed request into a relay response by choosing one of three paths from the part of
 * its path before any query string. MCP messages go to the JSON-RPC handler, and the preset render
 * is answered directly from the editor as a base64 JPEG. Every other path becomes a CallRequest
 * for the REST dispatcher. All three share the same editor supplier, every reply keeps the
 * incoming request id, and failures are sent as JSON bodies of the form {"error": message}.
 */
package org.lansaza.lib.mcphttp.relay

import android.content.SharedPreferences
import android.util.Base64
import app.editor.model.EditorResult
import com.google.gson.Gson
import java.net.URLDecoder
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcpcore.ApiDispatcher
import org.lansaza.lib.mcpcore.CallRequest
import org.lansaza.lib.mcpcore.CallResult
import org.lansaza.lib.mcpcore.RenderQuality
import org.lansaza.lib.mcpcore.mcp.McpRequestHandler

/**
 * Routes [RelayRequest]s to the appropriate handler:
 *
 * - `POST /mcp/...`        → [McpRequestHandler] (MCP JSON-RPC protocol)
 * - `/api/preset/render`   → render preview as base64 JPEG
 * - Everything else         → [ApiDispatcher] (REST API backed by the editor SDK)
 */
class RelayHttpHandler(
    private val editorSupplier: () -> Editor?,
    appMetadata: AppMetadata,
    prefs: SharedPreferences,
    ctx: ApiContext = ApiContext.default(),
) {
    private val gson = Gson()
    private val requestRouter = ApiDispatcher(editorSupplier, appMetadata, ctx)
    private val mcpHandler = McpRequestHandler(editorSupplier, appMetadata, ctx)

    /**
     * Any exception from routing, handling or query decoding becomes a 500 carrying the
     * exception's message, so the caller always gets a RelayResponse back.
     */
    suspend fun handleRequest(request: RelayRequest): RelayResponse {
        return try {
            // The query string is cut off only for matching, so "/api/preset/render?quality=high"
            // still takes the render route.
            val rawPath = request.path.split("?").first()
            when {
                rawPath.startsWith("/mcp/") -> handleMcp(request)
                rawPath == "/api/preset/render" -> renderPreset(request)
                else -> {
                    // The dispatcher gets the full path, query string included, along with the
                    // decoded query map.
                    val httpRequest = CallRequest(
                        method = request.method,
                        path = request.path,
                        query = parseQuery(request.path),
                        body = request.body,
                    )
                    val response = requestRouter.handle(httpRequest)
                    response.toResponse(request.id)
                }
            }
        } catch (e: Exception) {
            errorResponse(request.id, 500, e.message ?: "Internal error")
        }
    }

    /**
     * Non-POST requests get a 405 before the MCP handler sees them. The session id is read from
     * either spelling of the header, and any id the handler returns is echoed back so the client
     * can reuse it.
     */
    private suspend fun handleMcp(request: RelayRequest): RelayResponse {
        if (request.method != "POST") {
            return errorResponse(request.id, 405, "MCP only supports POST")
        }
        val sessionId = request.headers["Mcp-Session-Id"]
            ?: request.headers["mcp-session-id"]
        // A missing body is passed on as an empty string, not as null.
        val json = request.body ?: ""
        val result = mcpHandler.handleMessage(json, sessionId)
        val headers = mutableMapOf("Content-Type" to "application/json")
        result.sessionId?.let { headers["Mcp-Session-Id"] = it }
        return RelayResponse(
            id = request.id,
            status = result.status,
            headers = headers,
            body = result.body,
        )
    }

    /**
     * Gives 503 when no editor is available and 500 with the editor's message when rendering
     * fails; otherwise the JPEG bytes go out in bodyBase64, not body.
     */
    private fun renderPreset(request: RelayRequest): RelayResponse {
        val editor = editorSupplier()
            ?: return errorResponse(request.id, 503, "Editor not available")
        // A missing quality parameter passes null to RenderQuality.fromPreset.
        val quality = parseQuery(request.path)["quality"]
        val renderResult = editor.renderJpeg(RenderQuality.fromPreset(quality).jpegQuality)
        return when (renderResult) {
            is EditorResult.Success -> RelayResponse(
                id = request.id,
                status = 200,
                headers = mapOf("Content-Type" to "image/jpeg"),
                bodyBase64 = Base64.encodeToString(renderResult.data, Base64.NO_WRAP),
            )
            is EditorResult.Error -> errorResponse(request.id, 500, renderResult.message)
        }
    }

    /**
     * Gson escapes the message, so quotes in it do not break the JSON body.
     */
    private fun errorResponse(requestId: String, statusCode: Int, message: String) =
        RelayResponse(
            id = requestId,
            status = statusCode,
            headers = mapOf("Content-Type" to "application/json"),
            body = gson.toJson(mapOf("error" to message)),
        )

    /**
     * "?a=1&b&c=x%3Dy" gives a to "1", b to "" and c to "x=y", and "+" decodes to a space. Only
     * the first "=" splits a pair, so the value can itself contain "=". With a repeated key the
     * last value wins, because associate overwrites earlier entries. A path without "?" gives an
     * empty map.
     */
    private fun parseQuery(path: String): Map<String, String> {
        val queryString = path.split("?", limit = 2).getOrNull(1) ?: return emptyMap()
        return queryString.split("&").associate { param ->
            val parts = param.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to
                (if (parts.size > 1) URLDecoder.decode(parts[1], "UTF-8") else "")
        }
    }

    /**
     * The result's own headers are added after the default Content-Type, so a Content-Type among
     * them replaces the default.
     */
    private fun CallResult.toResponse(requestId: String) =
        when (this) {
            is CallResult.JsonResponse -> RelayResponse(
                id = requestId,
                status = statusCode,
                headers = mapOf("Content-Type" to "application/json") + headers,
                body = value,
            )
            is CallResult.TextResponse -> RelayResponse(
                id = requestId,
                status = statusCode,
                headers = mapOf("Content-Type" to "text/plain") + headers,
                body = value,
            )
            is CallResult.BinaryResponse -> RelayResponse(
                id = requestId,
                status = statusCode,
                headers = mapOf("Content-Type" to contentType) + headers,
                bodyBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP),
            )
        }
}
