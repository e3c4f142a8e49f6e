/*
 * Provides the shared part of a KContext for preset handling. It holds the application context, a
 * single render state and a settable date time. Broker and location lookups go through the
 * BrokerManager tied to that application context. The time returned is the construction time until
 * setDateTime replaces it.
 */
package org.lansaza.lib.presetmanager

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BaseBroker
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.render.GlobalsContext

abstract class BaseKContext internal constructor(context: Context) : KContext {
    /**
     * The application context is kept whatever Context was passed in.
     */
    private val appContext: Context = context.applicationContext

    /**
     * The same RenderState instance is returned on every call, so its scale feeds later
     * scaleDimension results.
     */
    private val state: KContext.RenderState = KContext.RenderState()
    /**
     * Defaults to the moment the object was created.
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
    override fun scaleDimension(kpi: Double): Double {
        val densityDpi = context.resources.displayMetrics.densityDpi
        // With a density of 480 dpi, kpi 10 and a scale of 1, this gives 480 / 720 * 10 ≈ 6.67.
        return densityDpi.toDouble() / 720f * kpi * state.getScale()
    }

    override fun getRenderState(): KContext.RenderState {
        return state
    }

    override fun getGlobals(): GlobalsContext? {
        // This context supplies no globals.
        return null
    }

    override fun getTime(): DateTime {
        return dateTime
    }

    override fun getLocation(): LocationData {
        // Assumes the registered location broker is a LocationBroker; otherwise the cast throws.
        val broker = getBroker(BrokerType.LOCATION) as LocationBroker
        return broker.getLocation(0)
    }

    override fun getContext(): Context {
        return appContext
    }

    override fun getBroker(brokerType: BrokerType?): BaseBroker {
        return BrokerManager.getInstance(appContext).getBroker(brokerType)
    }
}
