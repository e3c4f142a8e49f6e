/*
 * Measures network throughput from the platform's TrafficStats byte counters, and asks a bound
 * CoreService for traffic totals over a time range. The constructor creates a
 * WeakServiceConnection and binds at once. The connection fills coreService when the service
 * connects, and clears it and serviceBound when it disconnects. stopObserving unbinds, and
 * onEnabledChanged binds again when enabled and the service is missing. Each rate getter keeps its
 * own pair of last byte count and timestamp.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.TrafficStats
import android.os.IBinder
import android.os.RemoteException
import java.lang.ref.WeakReference
import org.joda.time.DateTime
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.lansaza.lib.traffic.TrafficInfo

class TrafficStatsBroker(manager: BrokerManager?) : BaseBroker(manager) {

    /**
     * Null until onServiceConnected delivers the interface, and set back to null on disconnect.
     */
    var coreService: ICoreService? = null
    /**
     * Holds the result of the last bind call; unbindService and onServiceDisconnected clear it.
     */
    private var serviceBound = false
    private val serviceConnection: ServiceConnection
    /**
     * Baseline samples, one byte/time pair per counter; a zero byte value means no baseline has
     * been taken yet, so the getter returns 0.
     */
    private var lastCurrentMobileRxBytes: Long = 0
    private var lastCurrentMobileTxBytes: Long = 0
    private var lastCurrentTotalRxBytes: Long = 0
    private var lastCurrentTotalTxBytes: Long = 0
    private var lastCurrentMobileRxDate: Long = 0
    private var lastCurrentMobileTxDate: Long = 0
    private var lastCurrentTotalRxDate: Long = 0
    private var lastCurrentTotalTxDate: Long = 0

    val mobileRxRate: Int
        get() {
            val bytes = TrafficStats.getMobileRxBytes()
            val date = System.currentTimeMillis()
            // Bytes per second since the baseline: a baseline of 1,000,000 bytes taken 4000 ms ago
            // and a counter of 1,200,000 give 200,000 / 4.0 = 50,000.
            val ret = if (lastCurrentMobileRxBytes != 0L) ((bytes - lastCurrentMobileRxBytes) / ((date - lastCurrentMobileRxDate) / 1000f)).toLong() else 0L
            // The baseline moves only after more than 5 s, so calls inside that window all measure
            // against the same older sample; the first call always sets it because the stored date
            // is 0.
            if (date - lastCurrentMobileRxDate > 5000) {
                lastCurrentMobileRxBytes = bytes
                lastCurrentMobileRxDate = date
            }
            return ret.toInt()
        }

    val mobileTxRate: Int
        get() {
            val bytes = TrafficStats.getMobileTxBytes()
            val date = System.currentTimeMillis()
            // Same scheme as mobileRxRate, applied to mobile transmitted bytes.
            val ret = if (lastCurrentMobileTxBytes != 0L) ((bytes - lastCurrentMobileTxBytes) / ((date - lastCurrentMobileTxDate) / 1000f)).toLong() else 0L
            if (date - lastCurrentMobileTxDate > 5000) {
                lastCurrentMobileTxBytes = bytes
                lastCurrentMobileTxDate = date
            }
            return ret.toInt()
        }

    val totalRxRate: Int
        get() {
            val bytes = TrafficStats.getTotalRxBytes()
            val date = System.currentTimeMillis()
            // Same scheme, over all interfaces' received bytes.
            val ret = if (lastCurrentTotalRxBytes != 0L) ((bytes - lastCurrentTotalRxBytes) / ((date - lastCurrentTotalRxDate) / 1000f)).toLong() else 0L
            if (date - lastCurrentTotalRxDate > 5000) {
                lastCurrentTotalRxBytes = bytes
                lastCurrentTotalRxDate = date
            }
            return ret.toInt()
        }

    val totalTxRate: Int
        get() {
            val bytes = TrafficStats.getTotalTxBytes()
            val date = System.currentTimeMillis()
            // Same scheme, over all interfaces' transmitted bytes.
            val ret = if (lastCurrentTotalTxBytes != 0L) ((bytes - lastCurrentTotalTxBytes) / ((date - lastCurrentTotalTxDate) / 1000f)).toLong() else 0L
            if (date - lastCurrentTotalTxDate > 5000) {
                lastCurrentTotalTxBytes = bytes
                lastCurrentTotalTxDate = date
            }
            return ret.toInt()
        }

    init {
        // The connection must exist before bindService, which passes it to the bind call; it keeps
        // only a weak reference to this broker.
        this.serviceConnection = WeakServiceConnection(this)
        this.bindService()
    }

    private fun bindService() {
        if (!serviceBound) {
            val intent = Intent(context, CoreService::class.java)
            // Binding is asynchronous: coreService stays null until the callback runs, so
            // getTrafficSum returns an empty result until then.
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private fun unbindService() {
        if (serviceBound) {
            try {
                // Any exception here is swallowed, and the flag is cleared either way.
                context.unbindService(serviceConnection)
            } catch (e: Exception) {

            }

        }
        serviceBound = false
    }

    override fun stopObserving() {
        unbindService()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        // bindService does nothing while serviceBound is still true, even if coreService is null.
        if (enabled && (coreService == null || !serviceBound)) {
            bindService()
        }
    }

    fun getTrafficSum(start: DateTime, end: DateTime): TrafficInfo {
        if (serviceBound && coreService != null) {
            try {
                // Both range ends are passed as epoch milliseconds.
                return coreService!!.getTrafficInfo(start.getMillis(), end.getMillis())
            } catch (e: RemoteException) {
                AppLogger.warn(getTypeName(), "Unable to get info from service: " + e.message)
            }

        }
        // An empty TrafficInfo is the result when unbound, not yet connected, or when the remote
        // call failed.
        return TrafficInfo()
    }

    private class WeakServiceConnection(broker: TrafficStatsBroker) : ServiceConnection {

        private val brokerRef: WeakReference<TrafficStatsBroker> = WeakReference(broker)

        override fun onServiceConnected(name: ComponentName?, boundService: IBinder?) {
            val broker = brokerRef.get()
            // The broker may already have been garbage collected; in that case the callback only
            // logs.
            if (broker == null) {
                AppLogger.warn(getTypeName(), "onServiceConnected: broker destroyed")
                return
            }
            broker.coreService = ICoreService.CoreServiceStub.asInterface(boundService)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            val broker = brokerRef.get()
            if (broker == null) {
                AppLogger.warn(getTypeName(), "onServiceDisconnected: broker destroyed")
                return
            }
            broker.coreService = null
            // Clearing the flag lets a later onEnabledChanged(true) bind again.
            broker.serviceBound = false
        }
    }
}
