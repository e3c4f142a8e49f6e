/*
 * Fetches weather from the backend on behalf of the plugin's purchase subscriptions, trying them
 * one at a time. getWeather gets the list from WeatherPluginServiceClient and moves the last
 * subscription that worked to the front. For each one it calls fetchWeather, which builds the URL
 * and headers and returns the JSON body, and the first body WeatherBackendResponseParser accepts
 * is returned and its subscription remembered. Each failure is logged and the next subscription
 * tried; if none works, the last error is wrapped in a WeatherException.
 */
package org.lansaza.lib.weather

import android.content.Context
import com.google.gson.JsonObject
import java.io.IOException
import java.security.cert.CertificateException
import java.util.Locale
import org.lansaza.api.weather.model.WeatherBackendResponseParser
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.config.BuildEnv
import org.lansaza.http.ApiClient
import org.lansaza.http.readBody
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfigValue
import org.lansaza.lib.serialization.fromJson

class WeatherProviderBackend(private val providerName: String) : WeatherProvider {

    /**
     * Compared by JSON text rather than identity, since each call reads a fresh list from the
     * service.
     */
    private var lastValidSubscription: JsonObject? = null

    /**
     * Coordinates are formatted to two decimals in Locale.US, so 52.5167 becomes lat=52.52 with a
     * dot separator; a missing API key is sent as the literal text NULL. A 401 becomes
     * CertificateException, any other failure or no response an IOException, and a successful body
     * that fails to parse also an IOException.
     */
    private fun fetchWeather(
        context: Context,
        apiKeys: RemoteConfigValue,
        weatherRequest: WeatherRequest,
        subscription: JsonObject,
        provider: String
    ): JsonObject? {
        val response = ApiClient.createWithKey(
            context, String.format(
                Locale.US, "https://api.backend.example/api/weather?provider=%s&lat=%.2f&lon=%.2f&lang=%s",
                provider,
                weatherRequest.latitude,
                weatherRequest.longitude,
                weatherRequest.lang
            ),
            apiKeys.current() ?: "NULL"
        ) { applyBackendHeaders(subscription, this) }.execute()

        // The body is read even on failure so its text can go into the exception message; on
        // success the same string is parsed as the result.
        var errorStr: String? = null
        if (response != null)
            errorStr = response.readBody(checkSuccess = false)

        if (response == null || !response.isSuccessful) {
            if (response?.code == 401) {
                throw CertificateException("Unable to fetch weather: $errorStr")
            }
            throw IOException("Unable to connect to the backend: $errorStr")
        }

        errorStr?.let {
            try {
                return it.fromJson(JsonObject::class.java)
            } catch (ex: Exception) {
                throw IOException("Invalid data from provider")
            }
        }
        return null
    }

    private fun applyBackendHeaders(
        subscription: JsonObject,
        httpCall: ApiClient.Factory.Builder
    ) {
        httpCall.addHeader("x-kustom-sku-token", subscription["purchaseToken"].asString)
        httpCall.addHeader("x-kustom-sku-pkg", subscription["packageName"].asString)
        httpCall.addHeader("x-kustom-sku-name", subscription["productId"].asString)
        httpCall.addHeader("x-kustom-debug", BuildEnv.isDebug().toString())
    }

    @Throws(WeatherException::class)
    override fun getWeather(context: Context, apiKeysProvider: ConfigCache, request: WeatherRequest): WeatherResponse {
        val subscriptions = WeatherPluginServiceClient.getInstance(context).getSubscriptions()
                .sortedBy {
                    // sortedBy is stable and gives -1 only to the match, so [A, B, C] with C last
                    // valid becomes [C, A, B].
                    if (it.toString() == lastValidSubscription?.toString()) -1 else 0
                }

        var lastException: Throwable? = null
        for (sub: JsonObject in subscriptions) {
            try {
                // Read inside the try so a config failure counts against this subscription and the
                // loop continues.
                val apiKeys = apiKeysProvider.kustomRocksApiConfig
                val json = fetchWeather(context, apiKeys, request, sub, providerName)
                val response = WeatherBackendResponseParser.INSTANCE.parse(json)
                // Recorded only after parsing succeeds, so a subscription whose data fails to
                // parse is not preferred next time.
                lastValidSubscription = sub
                return response

            } catch (e: Exception) {
                lastException = e
                Logger.error(logTag(), "Unable to get info from service: ${e.message}", e)
            }
        }
        // With an empty list the loop never runs and the wrapped cause is null.
        throw WeatherException(lastException)
    }
}
