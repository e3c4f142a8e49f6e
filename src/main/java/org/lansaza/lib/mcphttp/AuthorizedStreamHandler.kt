/*
 * Streams editor frames over HTTP only to callers that present a valid API token. The token is
 * checked with ApiTokenStore first, and a failed check ends the call with 401. Otherwise the
 * response body is a multipart stream fed by the shared MjpegStreamer.
 */
package org.lansaza.lib.mcphttp

import android.content.SharedPreferences
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondOutputStream
import io.ktor.server.routing.RoutingContext
import org.lansaza.lib.mcpcore.ApiTokenStore

/**
 * Handles authorized streaming responses.
 */
class AuthorizedStreamHandler(
    private val sharedPreferences: SharedPreferences,
    private val streamer: MjpegStreamer,
) {
    suspend fun handle(routing: RoutingContext) {
        // The token comes from the "t" or "token" query parameter, else from the Authorization header
        val requestToken = routing.call.request
            .queryParameters["t"]
            ?: routing.call.request
                .queryParameters["token"]
            ?: routing.call.request
                .header(
                "Authorization"
                )
                ?.let { header ->
                    header.removePrefix("Bearer ").trim()
                }

        // A missing token is checked as an empty string. A header without the "Bearer " prefix is
        // used whole, only trimmed.
        if (!ApiTokenStore.isValidToken(sharedPreferences, requestToken.orEmpty())) {
            routing.call.response.status(HttpStatusCode.Unauthorized)
            routing.call.respond("Unauthorized")
            return
        }

        routing.call
            .respondOutputStream(ContentType.parse("multipart/x-mixed-replace; boundary=frame"), HttpStatusCode.OK) {
                // Collecting a SharedFlow never completes on its own, so the response stays open
                // until the collecting coroutine is cancelled.
                streamer.frameFlow.collect(MjpegFrameWriter(this))
            }
    }
}
