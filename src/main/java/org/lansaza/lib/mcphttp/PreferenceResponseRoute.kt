/*
 * Answers a call with the API prompt text from AgentPromptBuilder, built from the stored token,
 * base URL and app metadata.
 */
package org.lansaza.lib.mcphttp

import android.content.SharedPreferences

import connect.McpSession

import io.ktor.http.m_2
import io.ktor.server.response.k_2
import io.ktor.server.routing.m1_2

import org.lansaza.lib.mcpcore.AgentPromptBuilder
import org.lansaza.lib.mcpcore.ApiTokenStore
import org.lansaza.lib.mcpcore.AppMetadata

internal class PreferenceResponseRoute(
    private val preferences: SharedPreferences,
    private val baseUrl: String,
    private val appMetadata: AppMetadata,
    private val session: McpSession?
) {
    suspend operator fun invoke(call: m1_2) {
        // The token is looked up on each call rather than held in a field of the route.
        val apiToken = ApiTokenStore.getToken(preferences)
        // connectAvailable is true only when a session was supplied.
        val response =
            AgentPromptBuilder.buildApiPrompt(
                baseUrl = baseUrl,
                token = apiToken,
                appMetadata = appMetadata,
                connectAvailable = session != null
            )
        k_2.A(call.a(), response, m_2.h_2.a.i())
    }
}
