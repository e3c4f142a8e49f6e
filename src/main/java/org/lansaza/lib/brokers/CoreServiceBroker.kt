/*
 * Keeps a binding to the local CoreService and relays broadcast reads, writes and refresh requests
 * to it through the ICoreService binder. The constructor binds at once. CoreServiceConnection
 * stores the binder in iCoreService on connect, and clears both it and the bound flag on
 * disconnect. Each call therefore checks serviceBound and iCoreService, and returns null or does
 * nothing when either is missing. RemoteExceptions are logged, not thrown, and formula entries
 * come back as ExpressionTemplate objects kept in expressionCache, which is emptied whenever the
 * broker is disabled.
 */
package org.lansaza.lib.brokers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import java.lang.ref.WeakReference
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService

class CoreServiceBroker(kBrokerManager: BrokerManager?) : BaseBroker(kBrokerManager) {
    /**
     * Keyed as "group-name" and guarded by synchronizing on the map itself, both in
     * getBroadcastValue and in onEnabledChanged.
     */
    private val expressionCache = mutableMapOf<String, ExpressionTemplate>()
    private val serviceConnection: ServiceConnection = CoreServiceConnection(this)
    private var iCoreService: ICoreService? = null
    /**
     * Holds the result of Context.bindService, so it stays false when the system refuses the bind,
     * and the next bindService call tries again.
     */
    private var serviceBound = false

    init {
        bindService()
    }

    private fun bindService() {
        if (!serviceBound) {
            serviceBound = context.bindService(
                Intent(context, CoreService::class.java),
                serviceConnection, Context.BIND_AUTO_CREATE
            )
        }
    }

    /**
     * Exceptions from unbindService, such as the IllegalArgumentException Android throws for a
     * connection it does not know, are swallowed, and the flag is reset either way so a later
     * bindService starts fresh.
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

    override fun stopObserving() {
        unbindService()
    }

    /**
     * Binds when enabled and no binder is held. Then, outside debug mode and only with a live
     * binder, it forwards the enabled state to the service as visibility, so a binder still
     * connecting is not told. The cache is cleared on disable whatever the service state.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled && (iCoreService == null || !serviceBound)) {
            bindService()
        }
        if (!isDebugMode && iCoreService != null && serviceBound) {
            if (iCoreService != null) {
                try {
                    iCoreService!!.setVisible(enabled)
                } catch (e: RemoteException) {
                    AppLogger.warn(TAG, "Unable to talk with service: " + e.message)
                }
            }
        }
        synchronized(expressionCache) {
            if (!enabled) {
                expressionCache.clear()
            }
        }
    }

    val serviceInfo: String?
        get() {
            if (serviceBound && iCoreService != null) {
                try {
                    if (iCoreService != null) {
                        return iCoreService!!.getBroadcastData()
                    }
                } catch (e: RemoteException) {
                    AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
                }
            }
            return null
        }

    /**
     * Returns an ExpressionTemplate for entries holding a formula, and the raw value otherwise.
     * Returns null when unbound, when there is no entry, or on RemoteException.
     */
    fun getBroadcastValue(context: KContext?, group: String?, name: String?): Any? {
        if (serviceBound && iCoreService != null) {
            try {
                val entry = if (iCoreService != null) iCoreService!!.getBroadcastEntry(group, name) else null
                if (entry != null) {
                    // Entries holding a formula are evaluated as expressions, cached per group and name
                    if (entry.hasVariable()) {
                        return synchronized(expressionCache) {
                            // For example, group "weather" and name "temp" give "weather-temp"; a
                            // null group or name formats as "null".
                            val key = String.format("%s-%s", group, name)
                            if (!expressionCache.containsKey(key)) {
                                // The context passed on first use builds the template. Later calls
                                // for the same key reuse it and only replace its text, so callers
                                // sharing a key get the same instance.
                                expressionCache[key] = ExpressionTemplate(context)
                            }
                            val template = expressionCache[key]!!
                            template.setText(entry.value)
                            template
                        }
                    }
                    return entry.value
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
        return null
    }

    /**
     * On RemoteException it calls bindService, which only rebinds once serviceBound has been
     * cleared, for instance by onServiceDisconnected.
     */
    fun requestRefresh() {
        if (serviceBound && iCoreService != null) {
            try {
                if (iCoreService != null) {
                    iCoreService!!.refreshAll()
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
                bindService()
            }
        }
    }

    fun sendBroadcastData(serializedBroadcastData: String) {
        if (serviceBound && iCoreService != null) {
            try {
                if (iCoreService != null) {
                    iCoreService!!.setBroadcastData(serializedBroadcastData)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
    }

    fun sendBroadcast(group: String?, key: String?, text: String?) {
        if (serviceBound && iCoreService != null) {
            try {
                if (iCoreService != null) {
                    iCoreService!!.forwardBroadcast(group, key, text)
                }
            } catch (e: RemoteException) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.message)
            }
        }
    }

    private class CoreServiceConnection(broker: CoreServiceBroker) : ServiceConnection {
        /**
         * Weak, so the connection, which the system holds while bound, does not keep the broker
         * reachable; callbacks after the broker is gone only log.
         */
        private val brokerRef: WeakReference<CoreServiceBroker> = WeakReference(broker)
        override fun onServiceConnected(name: ComponentName?, boundService: IBinder?) {
            val broker = brokerRef.get()
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceConnected: broker destroyed")
                return
            }
            broker.iCoreService = ICoreService.CoreServiceStub.asInterface(boundService)
            // Raises the BROADCAST event only after the binder is stored, so code reacting to it
            // finds a connected broker.
            broker.notifyEvent(ContentFlags.BROADCAST)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            val broker = brokerRef.get()
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceDisconnected: broker destroyed")
                return
            }
            broker.iCoreService = null
            // Unbinding clears the flag, which lets the next onEnabledChanged(true) bind again.
            broker.unbindService()
        }
    }

    companion object {
        private val TAG = AppLogger.tagFor(CoreServiceBroker::class.java)
    }
}
