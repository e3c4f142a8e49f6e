/*
 * Keeps one shared client bound to the weather plugin's backend service and reads the plugin's
 * purchase subscriptions through that binding. getInstance creates the client under a lock and
 * retries the binding on every call, while the connection callback, held through a weak reference,
 * sets or clears iWeatherService. getSubscriptions turns the service's list into JSON objects,
 * falling back to the last value seen, and throws WeatherException after asking for a purchase
 * refresh when no list is available. hasValidSubscription then checks each subscription against
 * the backend over HTTP, so it belongs off the main thread.
 */
package org.lansaza.lib.weather

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.annotation.WorkerThread
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.lang.ref.WeakReference
import org.lansaza.api.weather.IKustomWeatherPluginService
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.http.ApiClient
import org.lansaza.http.readBody
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.serialization.GsonProvider
import org.lansaza.lib.serialization.fromJsonOrNull

class WeatherPluginServiceClient private constructor(context: Context) {

    /**
     * Only the application context is kept, since the singleton outlives whatever component first
     * asked for it.
     */
    private val context: Context = context.applicationContext
    /**
     * Set from the result of bindService and cleared on unbind or disconnect, so a later fetch or
     * getInstance call binds again.
     */
    private var serviceBound = false

    private val serviceConnection: ServiceConnection = WeatherServiceConnection(this)
    /**
     * Filled by the connection callback once binding completes and reset to null on disconnect;
     * until then, calls through it are skipped by the safe-call operators.
     */
    var iWeatherService: IKustomWeatherPluginService? = null
    /**
     * Last raw subscription string read from the service, reused when the service is not connected
     * or returns null.
     */
    private var cachedSubscriptions: String? = null

    init {
        bindService()
    }

    /**
     * Binds by explicit package and class name with BIND_AUTO_CREATE, so the plugin's service is
     * started if needed; the flag check keeps repeated calls from stacking bindings, and a thrown
     * exception is logged and leaves the flag unchanged.
     */
    private fun bindService() {
        val intent = Intent().apply {
            setClassName(KUSTOM_WEATHER_PKG, KUSTOM_WEATHER_BACKEND_SERVICE)
        }

        try {
            if (!serviceBound) {
                // bindService returns false when the component cannot be bound, leaving the flag
                // false so the next call retries.
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to bind service", e)
        }
    }

    private fun fetchSubscriptionArray(): JsonArray? {
        if (!serviceBound) {
            bindService()
        }

        // Fall back to the last known value when the service gives nothing
        val encoded = iWeatherService?.subscriptions?.also {
            cachedSubscriptions = it
        } ?: cachedSubscriptions

        // The plugin sends the list encoded with the service seed (SeedHelper); hidden strings stay
        // encoded in this build (no decoder), so no list is read from it.
        val decoded: String? = null
        return decoded?.let {
            GsonProvider.gson.fromJson(it, JsonArray::class.java)
        }?.let {
            if (it.size() > 0) it else null
        }
    }

    /**
     * Unbind errors are ignored and the flag is cleared in any case, so the client can bind afresh
     * later.
     */
    private fun unbindService() {
        if (serviceBound) {
            try {
                context.unbindService(serviceConnection)
            } catch (ignored: Exception) {
            }
        }
        serviceBound = false
    }

    /**
     * Elements for which fromJsonOrNull gives null are dropped, so the result can be an empty but
     * non-null list.
     */
    fun getSubscriptions(): List<JsonObject> {
        val subscriptions = fetchSubscriptionArray()
                ?.map { element ->
                    element.asString.fromJsonOrNull(JsonObject::class.java)
                }
                ?.filterNotNull()

        // No subscription data: refresh purchases and fail
        if (subscriptions == null) {
            // Asks the plugin to refresh its purchases, so a later call may see a list, before
            // failing this one.
            queryPurchases()
            throw WeatherException("Weather Subscription invalid or expired")
        }

        return subscriptions
    }

    /**
     * Does nothing while unbound or before the service interface has arrived.
     */
    fun queryPurchases() {
        Logger.debug(logTag(), "Trying to query purchases")
        if (serviceBound) {
            iWeatherService?.refreshPurchases()
        }
    }

    /**
     * Returns true at the first subscription the backend accepts; a 401 marks that one expired and
     * moves on, while any other outcome, including no response, is logged and returns true at
     * once. False comes only from an empty list or a 401 for every entry, and a WeatherException
     * from getSubscriptions propagates.
     */
    @WorkerThread
    fun hasValidSubscription(): Boolean {
        val subscriptions = getSubscriptions()
        if (subscriptions.isEmpty()) {
            return false
        }

        for (subscription in subscriptions) {
            val response = ApiClient.createFromUrl(context, "https://api.backend.example/api/validate/subscription") {
                applyValidationHeaders(subscription, this)
            }.execute()

            if (response?.isSuccessful == true) {
                return true
            }

            if (response?.code == 401) {
                Logger.warn(logTag(), "Expired subscription")
                continue
            }

            Logger.warn(logTag(), "Unable to connect to the backend: ${response?.readBody(checkSuccess = false)}")
            return true
        }

        return false
    }

    /**
     * Sends the install GUID, created on first use, plus the purchase token, package and product
     * id; each of those fields must be present as a string, or reading it throws and the call is
     * never built.
     */
    private fun applyValidationHeaders(
        subscription: JsonObject,
        httpCall: ApiClient.Factory.Builder
    ) {
        httpCall.addHeader(
            "x-kustom-session", AppSettings.get(httpCall.context).getOrCreateGuid()
        )
        subscription["purchaseToken"].asString.also {
            httpCall.addHeader("x-kustom-sku-token", it) }
        subscription["packageName"].asString.also { httpCall.addHeader("x-kustom-sku-pkg", it) }
        subscription["productId"].asString.also { httpCall.addHeader("x-kustom-sku-name", it) }
        httpCall.addHeader("x-kustom-debug", BuildEnv.isDebug().toString())
        httpCall.connectTimeout = 5
        httpCall.readTimeout = 5
    }

    /**
     * Holds the client weakly so a pending connection does not keep it reachable; callbacks
     * arriving after it is gone are only logged.
     */
    private class WeatherServiceConnection(client: WeatherPluginServiceClient) : ServiceConnection {

        private val clientRef: WeakReference<WeatherPluginServiceClient> = WeakReference(client)

        override fun onServiceConnected(name: ComponentName, boundService: IBinder) {
            val client = clientRef.get()
            if (client == null) {
                Logger.warn(logTag(), "onServiceConnected: client destroyed")
                return
            }
            // asInterface wraps the binder as the AIDL interface, a proxy when the service runs in
            // another process.
            client.iWeatherService = IKustomWeatherPluginService.Stub.asInterface(boundService)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            val client = clientRef.get()
            if (client == null) {
                Logger.warn(logTag(), "onServiceDisconnected: client destroyed")
                return
            }
            client.iWeatherService = null
            // Clearing the flag lets the next getInstance or fetch call bind again.
            client.serviceBound = false
        }
    }

    companion object {
        const val KUSTOM_WEATHER_PKG = "org.lansaza.weather"
        const val KUSTOM_WEATHER_BACKEND_SERVICE = "org.lansaza.weather.KustomWeatherPluginService"

        /**
         * Also serves as the lock object for getInstance.
         */
        private val tag = Logger.tagFor(WeatherPluginServiceClient::class.java)

        @SuppressLint("StaticFieldLeak")
        private var sharedInstance: WeatherPluginServiceClient? = null

        @JvmStatic
        fun getInstance(context: Context): WeatherPluginServiceClient {
            // Concurrent first calls build a single client; the context passed on later calls is
            // ignored.
            synchronized(tag) {
                if (sharedInstance == null) {
                    sharedInstance = WeatherPluginServiceClient(context)
                }
            }
            // Every call retries binding, which does nothing while serviceBound is still true.
            return sharedInstance!!.apply {
                bindService()
            }
        }
    }
}
