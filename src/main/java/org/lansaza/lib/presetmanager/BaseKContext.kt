package org.lansaza.lib.presetmanager

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.KBrokerManager
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.utils.DensityUtils

/**
 * Only the application context is kept; the context passed in is not stored.
 */
abstract class BaseKContext internal constructor(context: Context) : KContext {
    private val appContext: Context = context.applicationContext

    private val state: KContext.RenderInfo = KContext.RenderInfo()
    /**
     * Holds the construction time until setDateTime replaces it.
     */
    private var dateTime: DateTime = DateTime()

    /**
     * Sets the context date time
     */
    fun setDateTime(date: DateTime) {
        dateTime = date
    }

    /**
     * Scales the kpi size using current context density and screen scale factor
     */
    override fun scaleKpi(kpi: Double): Double {
        val cpi = DensityUtils.dpi(context)
        // Divides density by 720 and applies the render scale: 360 dpi, kpi 100, scale 1 gives 50.
        return cpi.toDouble() / 720f * kpi * state.getScale()
    }

    override fun getState(): KContext.RenderInfo {
        return state
    }

    override fun getGlobals(): GlobalsContext? {
        return null
    }

    override fun getDateTime(): DateTime {
        return dateTime
    }

    override fun getLocation(): LocationData {
        val broker = getBroker(BrokerType.LOCATION) as LocationBroker
        // Always reads the location stored at index 0.
        return broker.getLocationData(0)
    }

    override fun getContext(): Context {
        return appContext
    }

    override fun getBroker(brokerType: BrokerType?): Broker {
        return KBrokerManager.getInstance(appContext).getBroker(brokerType)
    }
}
