/*
 * Connects the session for an incoming call and answers with JSON. The body is decoded to text and
 * parsed by Gson into a map, and its optional "tag" goes to McpSession.connect; connectionInfo is
 * then returned under "data". Any failure while reading the body only makes it null, while a
 * failure to connect answers with an "error" object instead.
 */
package org.lansaza.lib.mcphttp

import com.google.gson.Gson

import connect.ConnectionInfo
import connect.McpSession

import io.ktor.http.n1_2
import io.ktor.server.plugins.c_2
import io.ktor.server.routing.m1_2
import io.ktor.utils.io.m_2
import io.ktor.utils.io.p_2

import kotlin.reflect.typeOf
import kotlin.text.Charsets

import ixtatro.u_2

internal class JsonBodyRoute(
    private val gson: Gson,
    private val session: McpSession
) {
    suspend operator fun invoke(call: m1_2) {
        // A missing, blank or unparsable body is treated as no body at all
        val body =
            try {
                val request = call.a()
                val charset =
                    try {
                        // A null result falls back to UTF-8; a malformed Content-Type is rethrown,
                        // but the outer catch turns that into a null body too.
                        io.ktor.server.request.e_2.k(request.e()) ?: Charsets.UTF_8
                    } catch (exc: io.ktor.http.b_2) {
                        throw io.ktor.server.plugins.b_2(
                            "Illegal Content-Type format: " + request.e().a().get("Content-Type"),
                            exc
                        )
                    }
                val channelType = ua.b_2(m_2::class, runCatching { typeOf<m_2>() }.getOrNull())
                val bytes = request.f(channelType) as m_2? ?: throw c_2(channelType.a()!!)
                val raw = u_2.g(p_2.U(bytes), charset)
                // Blank text gives null, as does JSON that is not an object.
                if (raw.isBlank()) null else gson.fromJson(raw, Map::class.java) as? Map<*, *>
            } catch (exc: Exception) {
                null
            }
        // Gson reads numbers as Double, so {"tag": 5} gives "5.0"; a missing tag or null body
        // passes null to connect.
        val tag = body?.get("tag")?.toString()
        try {
            session.connect(tag)
            call.a().k(
                mapOf("data" to session.connectionInfo()),
                ua.b_2(Map::class, runCatching { typeOf<Map<String, ConnectionInfo>>() }.getOrNull())
            )
        } catch (exc: Exception) {
            call.a().h().f(n1_2.c.p())
            // A null exception message becomes "Connect failed".
            call.a().k(
                mapOf(
                    "error" to mapOf(
                        "code" to "SESSION_ERROR",
                        "message" to (exc.message ?: "Connect failed")
                    )
                ),
                ua.b_2(Map::class, runCatching { typeOf<Map<String, Map<String, String>>>() }.getOrNull())
            )
        }
    }
}
