/*
 * Posts the purchase details as JSON to the backend's session-create endpoint and parses the reply
 * into a code and wsUrl. The OkHttp call runs synchronously on the calling thread, and an
 * unsuccessful status or an IOException is logged and turned into null.
 */
package org.lansaza.lib.mcphttp.relay

import android.util.Log
import com.google.gson.Gson
import java.io.IOException
import kotlin.io.use
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Creates relay sessions via the backend.
 */
class RelaySessionCreator(
    private val backendBaseUrl: String,
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    companion object {
        private const val TAG = "RelaySessionCreator"
    }

    private val gson = Gson()

    data class CreateResponse(val code: String, val wsUrl: String)

    data class CreateRequest(
        val purchaseToken: String,
        val pkg: String,
        val sku: String,
        val appPrefix: String,
        val mode: String
    )

    fun createSession(
        purchaseToken: String,
        pkg: String,
        sku: String,
        appPrefix: String,
        mode: String = "purchase"
    ): CreateResponse? {
        // Gson uses the property names as JSON keys, so the body carries purchaseToken, pkg, sku,
        // appPrefix and mode, where mode is "purchase" unless the caller passes another value.
        val body = gson.toJson(CreateRequest(purchaseToken, pkg, sku, appPrefix, mode))
            .toRequestBody("application/json".toMediaType())

        val request = Request.Builder()
            .url("$backendBaseUrl/editor/session/create")
            .post(body)
            .build()

        return try {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.e(TAG, "Session creation failed: ${response.code} ${response.body?.string()}")
                    // Because use is inline, this returns null from createSession itself, and use
                    // still closes the response.
                    return null
                }
                // Gson returns null for a null or empty body, so the caller gets null in that case
                // as well.
                gson.fromJson(response.body?.string(), CreateResponse::class.java)
            }
        } catch (e: IOException) {
            Log.e(TAG, "Session creation request failed", e)
            null
        }
    }
}
