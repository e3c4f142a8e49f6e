/*
 * Replies to a routed request with the fixed text "Kustom Editor API" and reads nothing from the
 * request itself.
 */
package org.lansaza.lib.mcphttp

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

private suspend fun EditorApiInfoLambda(call: RoutingContext) {
    call.call.respondText(
        contentType = ContentType.h_2.a.i(),
        text = "Kustom Editor API",
    )
}
