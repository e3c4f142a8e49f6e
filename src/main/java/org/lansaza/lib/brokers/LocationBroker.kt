/*
 * Wraps a bound ICoreService so callers can query and update location slots 0 to 3, along with
 * each slot's address and air-quality data. The broker starts binding when it is constructed, and
 * CoreServiceConnection later stores the binder interface and calls onEnabledChanged. Every query
 * first checks that iCoreService is set and serviceBound is true, and otherwise returns a default
 * value, an error text or false. In debug mode, getLocation fills a four-entry cache that
 * clearLocationCache drops after each write or refresh, posting a LOCATION event. RemoteExceptions
 * are logged rather than propagated.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import androidx.annotation.WorkerThread
import java.lang.ref.WeakReference
import java.util.HashMap
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.extensions.typeName
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.location.MockLocationData
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService

/**
 * Broker for getting user location
 */
class LocationBroker(kServiceManager: BrokerManager?) : BaseBroker(kServiceManager) {

    /**
     * getLocation returns this when the service is unbound, throws a RemoteException or returns
     * null.
     */
    private val defaultLocation: LocationData

    private var iCoreService: ICoreService? = null
    private val serviceConnection: ServiceConnection
    private var serviceBound: Boolean = false
    /**
     * Filled only in debug mode; it stays null until the first successful getLocation and goes
     * back to null on each clearLocationCache.
     */
    private var locationCache: Array<LocationData?>? = null
    /**
     * Stops a second refresh loop in shouldHandle from starting while one is running; disabling
     * the broker resets it.
     */
    private var isUpdateInProgress: Boolean = false

    init {
        defaultLocation = MockLocationData()
        serviceConnection = CoreServiceConnection(this)

        // Binding finishes asynchronously, so every query takes its inactive path until
        // onServiceConnected sets iCoreService.
        bindCoreService()
    }

    private fun bindCoreService() {
        if (!serviceBound) {
            // bindService reports whether binding was started, so this flag can be true before
            // onServiceConnected has run.
            serviceBound = context.bindService(
                    Intent(context, CoreService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun unbindCoreService() {
        if (serviceBound) {
            try {
                // Any failure is ignored and the flag is still cleared below, which lets a later
                // bindCoreService try a fresh bind.
                context.unbindService(serviceConnection)
            } catch (e: Exception) {
            }

        }
        serviceBound = false
    }

    override fun stopObserving() {
        unbindCoreService()
    }

    /**
     * Sends forceUpdate to the service as its visibility flag, refreshes forced slots, then clears
     * the cache. It returns false whether or not any work was done.
     */
    override fun shouldHandle(flags: ContentFlags, forceUpdate: Boolean): Boolean {
        if (iCoreService != null && serviceBound) {
            try {
                iCoreService?.setVisible(forceUpdate)
                if (forceUpdate) {
                    if (!isUpdateInProgress) {
                        isUpdateInProgress = true
                        // For example, if the service reports slots 0 and 2, the loop calls
                        // loadLocation and then loadAirQuality for 0, and then for 2.
                        for (i in 0 until 4) {
                            if (hasLocation(i)) {
                                updateAddress(i)
                                updateWeather(i)
                            }
                        }
                        isUpdateInProgress = false
                    } else {
                        AppLogger.info(typeName, "Update already in progress")
                    }
                }
                clearLocationCache()
            } catch (e: RemoteException) {
                AppLogger.warn(typeName, "Unable to talk with service: " + e.message)
            }

        }
        return false
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled && (iCoreService == null || !serviceBound)) {
            bindCoreService()
        }
        if (isDebugMode && enabled) {
            // In debug mode, enabling pushes setVisible(false) and clears the cache without
            // refreshing any slot.
            shouldHandle(ContentFlags.NONE, false)
        }
        if (!enabled) {
            isUpdateInProgress = false
        }
    }

    /**
     * The result is either the service response or an error text, and callers cannot tell the two
     * apart. A null or empty response clears the debug cache.
     */
    @WorkerThread
    fun updateAddress(number: Int): String? {
        if (iCoreService == null || !serviceBound) {
            return "Location service not active"
        }
        try {
            val response: String? = iCoreService?.loadLocation(number)
            if (TextUtils.isEmpty(response)) {
                clearLocationCache()
            }
            return response
        } catch (e: Exception) {
            AppLogger.warnWithException(typeName, "Unable to update address", e)
            return e.message
        }

    }

    /**
     * Works the same way as updateAddress but calls loadAirQuality; a null or empty reply clears
     * the debug cache.
     */
    @WorkerThread
    fun updateWeather(number: Int): String? {
        if (iCoreService == null || !serviceBound) {
            return "Weather service not active"
        }
        try {
            val response: String? = iCoreService?.loadAirQuality(number)
            if (TextUtils.isEmpty(response)) {
                clearLocationCache()
            }
            return response
        } catch (e: Exception) {
            AppLogger.warnWithException(typeName, "Unable to update weather", e)
            return e.message
        }

    }

    /**
     * Asks the service about each of the four slots; it returns an empty array while the service
     * is not bound.
     */
    fun getActiveIndexes(): Array<Int> {
        val result = ArrayList<Int>()
        for (i in 0 until 4) {
            if (hasLocation(i)) {
                result.add(i)
            }
        }
        return result.toTypedArray()
    }

    /**
     * In debug mode a cached entry is returned without a remote call. Otherwise the service is
     * asked, and a non-null result is cached in debug mode.
     */
    fun getLocation(number: Int): LocationData {
        if (isDebugMode) {
            val location = locationCache?.getOrNull(number)
            if (location != null) {
                return location
            }
        }

        var location: LocationData? = null
        if (iCoreService != null && serviceBound) {
            try {
                location = iCoreService?.getLocation(number)
                if (isDebugMode && location != null) {
                    // Shares the typeName lock with clearLocationCache, so storing an entry and
                    // resetting the cache cannot interleave.
                    synchronized(typeName) {
                        if (locationCache == null) {
                            // The cache has four entries, so a number outside 0 to 3 makes the set
                            // below throw.
                            locationCache = arrayOfNulls(4)
                        }
                        locationCache?.set(number, location)
                    }
                }
            } catch (e: RemoteException) {
                AppLogger.warn(typeName, "Unable to talk with service: " + e.message)
            }
        }
        return location ?: defaultLocation
    }

    /**
     * Builds a slot-to-location map holding only slots the service reports that also have complete
     * data. For example, if slot 1 is complete and slot 3 is not, only key 1 is written. When the
     * service is unbound, the map is empty.
     */
    fun getLocationsJson(): String {
        val locations = LocationDataMap()
        for (i in 0 until 4) {
            if (hasLocation(i)) {
                val location = getLocation(i)
                if (location.hasCompleteData()) {
                    locations.data[i] = location
                }
            }
        }
        return AppEnvironment.getGson().toJson(locations)
    }

    /**
     * Does nothing outside debug mode; the LOCATION event is posted while the lock is held.
     */
    fun clearLocationCache() {
        if (isDebugMode) {
            synchronized(typeName) {
                locationCache = null
                notifyEvent(ContentFlags.LOCATION)
            }
        }
    }

    fun hasLocation(number: Int): Boolean {
        if (iCoreService != null && serviceBound) {
            try {
                return iCoreService?.hasLocation(number) ?: false
            } catch (e: RemoteException) {
                AppLogger.warn(typeName, "Unable to talk with service: " + e.message)
            }

        }
        return false
    }

    /**
     * Expects the same JSON shape that getLocationsJson produces. Entries are stored only for
     * slots the service already reports, and each stored entry clears the cache. Parse errors are
     * logged and nothing is stored.
     */
    fun loadLocations(json: String) {
        try {
            val locations = AppEnvironment.getGson().fromJson(json, LocationDataMap::class.java)
            for ((key, value) in locations.data.entries) {
                if (iCoreService != null && serviceBound && hasLocation(key)) {
                    try {
                        iCoreService?.storeLocation(key, value)
                        clearLocationCache()
                    } catch (e: RemoteException) {
                        AppLogger.warn(typeName, "Unable to talk with service: " + e.message)
                    }

                }
            }
        } catch (e: Exception) {
            AppLogger.warnWithException(typeName, "Unable to parse location data", e)
        }

    }

    fun setUpdateEnabled(enabled: Boolean) {
        if (iCoreService != null && serviceBound) {
            try {
                iCoreService?.setVisible(enabled)
                clearLocationCache()
            } catch (e: RemoteException) {
                AppLogger.warn(typeName, "Unable to talk with service: " + e.message)
            }

        }
    }

    /**
     * Asks the service to refresh weather; any exception is logged and not rethrown.
     */
    fun notifySubsChanged() {
        if (iCoreService != null && serviceBound) {
            try {
                iCoreService?.refreshWeather()
            } catch (e: Exception) {
                AppLogger.warnWithException(typeName, "Unable to notify subs changed", e)
            }

        }
    }

    /**
     * Gives Gson an object with a single data field keyed by slot index, used for both writing and
     * reading.
     */
    private class LocationDataMap {
        val data: HashMap<Int, LocationData> = HashMap()
    }

    /**
     * Holds the broker weakly so the connection does not keep it reachable; callbacks that arrive
     * after it is gone only log.
     */
    private class CoreServiceConnection(broker: LocationBroker) : ServiceConnection {

        private val brokerRef: WeakReference<LocationBroker> = WeakReference(broker)

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val broker = brokerRef.get()
            if (broker != null) {
                broker.iCoreService = ICoreService.CoreServiceStub.asInterface(service)
                // This passes the running (not paused) state as the enabled state. When that is
                // true, a missing binding is retried, and in debug mode the service's update flag
                // is pushed off and the cache cleared.
                broker.onEnabledChanged(!broker.isPaused)
                // Lets listeners re-read location data now that queries can reach the service.
                broker.notifyEvent(ContentFlags.LOCATION)
            } else {
                AppLogger.warn(this@CoreServiceConnection.typeName, "onServiceConnected: broker destroyed")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            val broker = brokerRef.get()
            if (broker != null) {
                broker.iCoreService = null
                // Unbinding clears the flag, which lets the next onEnabledChanged(true) bind again.
                broker.unbindCoreService()
            } else {
                AppLogger.warn(this@CoreServiceConnection.typeName, "onServiceDisconnected: broker destroyed")
            }

        }
    }
}
