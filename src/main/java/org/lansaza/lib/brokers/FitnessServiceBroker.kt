/*
 * Keeps a binding to FitnessService and turns the broker's query methods into calls on its
 * FitnessService2 binder. Each query covers a start to end range, and most also take a type or
 * alias string and an activity code. The constructor creates the connection and binds.
 * FitnessServiceConnection installs the binder through setService on connect, and clears it and
 * the bound flag on disconnect. Every query checks serviceBound and the binder, and when the
 * service is missing or a RemoteException occurs it logs and falls back to 0, null or, for
 * getStart, the current time.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import androidx.annotation.WorkerThread
import java.lang.ref.WeakReference
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.services.FitnessService
import org.lansaza.lib.services.FitnessService2
import org.lansaza.lib.services.model.FitnessCalories
import org.lansaza.lib.services.model.FitnessElevation
import org.lansaza.lib.services.model.FitnessHeartRate
import org.lansaza.lib.services.model.FitnessSleep

class FitnessServiceBroker(kBrokerManager: BrokerManager?) : BaseBroker(kBrokerManager) {
    private val serviceConnection: ServiceConnection
    /**
     * Volatile because it is written from ServiceConnection callbacks and read by query methods,
     * including the worker-thread requestUpdate.
     */
    @Volatile
    private var service: FitnessService2? = null
    /**
     * Set from the return of Context.bindService. It is false after a refused bind or after
     * unbindService, which lets bindService try again.
     */
    private var serviceBound = false

    init {
        serviceConnection = FitnessServiceConnection(this)
        bindService()
    }

    /**
     * Errors from a connection the system does not know are ignored, and the flag is reset in
     * every case.
     */
    private fun unbindService() {
        if (serviceBound) {
            try {
                context.unbindService(serviceConnection)
            } catch (_: Exception) {
            }
        }
        serviceBound = false
    }

    private fun bindService() {
        if (!serviceBound) {
            serviceBound = context.bindService(
                Intent(context, FitnessService::class.java), serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Annotated to run off the main thread because it makes a synchronous binder call. The field
     * is read once into a local, so a disconnect racing with this call cannot change it between
     * the check and reconnect.
     */
    @WorkerThread
    fun requestUpdate() {
        val currentService = service
        if (serviceBound && currentService != null) {
            try {
                if (currentService != null) {
                    currentService.reconnect()
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
    }

    /**
     * Also called by the connection callbacks; null marks the service as gone for every query.
     */
    fun setService(fitnessService: FitnessService2?) {
        this.service = fitnessService
    }

    override fun stopObserving() {
        unbindService()
    }

    /**
     * Only rebinds; disabling does not unbind, which is left to stopObserving.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled && (service == null || !serviceBound)) {
            bindService()
        }
    }

    /**
     * Served by the remote getCount. getTime is served by the remote getDuration; the other
     * names match the remote ones.
     */
    fun getCount(start: Long, end: Long, typeOrAliasStr: String?): Long {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getCount(start, end, typeOrAliasStr)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        // 0 here stands both for a real zero count and for an unavailable service.
        return 0
    }

    fun getActivity(start: Long, end: Long, activity: Int): String? {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getActivity(start, end, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    /**
     * Returns the service's model object as it is, or null when the service is unavailable or the
     * call fails.
     */
    fun getCalories(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): FitnessCalories? {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getCalories(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    fun getDistance(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): Long {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getDistance(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return 0
    }

    fun getTime(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): Long {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getDuration(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return 0
    }

    fun getElevation(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): FitnessElevation? {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getElevation(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    fun getHeartRate(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): FitnessHeartRate? {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getHeartRate(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    /**
     * Exposes the raw binder, or null while disconnected; calls made on it bypass the broker's
     * RemoteException handling.
     */
    val fitnessService: FitnessService2?
        get() = service

    fun getSleep(start: Long, end: Long): FitnessSleep? {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getSleep(start, end)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    fun getStart(start: Long, end: Long, typeOrAliasStr: String?, activity: Int, tzone: DateTimeZone?): DateTime {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    // The service returns epoch milliseconds, which are read as a UTC instant and
                    // then shown in tzone; a null tzone means the Joda-Time default zone. For
                    // example, 0 becomes 1970-01-01T00:00Z, and with tzone +02:00 the same instant
                    // reads as 02:00.
                    val activityStart: Long = service!!.getStart(start, end, typeOrAliasStr, activity)
                    val dateTime: DateTime = DateTime(activityStart, DateTimeZone.UTC)
                        .withZone(tzone)
                    if (dateTime != null) {
                        return dateTime
                    }
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        // The fallback is the current time in the default zone, not in tzone, and callers cannot
        // tell it from a real result.
        return DateTime()
    }

    fun getSteps(start: Long, end: Long, typeOrAliasStr: String?, activity: Int): Long {
        if (serviceBound && service != null) {
            try {
                if (service != null) {
                    return service!!.getSteps(start, end, typeOrAliasStr, activity)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return 0
    }

    private class FitnessServiceConnection(broker: FitnessServiceBroker) : ServiceConnection {
        /**
         * Weak, so the system-held connection does not keep the broker alive; late callbacks only
         * log.
         */
        private val brokerRef: WeakReference<FitnessServiceBroker> = WeakReference(broker)
        override fun onServiceConnected(name: ComponentName?, boundService: IBinder?) {
            val broker = brokerRef.get()
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceConnected: broker destroyed")
                return
            }
            broker.setService(FitnessService2.Stub.asInterface(boundService))
            // Raises the FITNESS event after the binder is stored, so handlers can query at once.
            broker.notifyEvent(ContentFlags.FITNESS)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            val broker = brokerRef.get()
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceDisconnected: broker destroyed")
                return
            }
            broker.setService(null)
            // Unbinding clears the flag, so the next onEnabledChanged(true) binds again.
            broker.unbindService()
        }
    }

    companion object {
        private val TAG = AppLogger.tagFor(FitnessServiceBroker::class.java)
    }
}
