/*
 * Builds a preview rendering context: the builder supplies the context, render size and preset
 * name, and construction loads the preset into a root layer that getModule searches. Time is the
 * current clock, location comes from mock data, globals are absent and isPreview is always true.
 * Resource loading uses a space id made from the build variant with index 1, and brokers come from
 * the shared manager except calendar, which gets a fresh instance per call.
 */
package org.lansaza.lib

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.KSpaceId
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CalendarBroker2
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.location.MockLocationData
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.DisplayUtils
import resources.R

class RenderContextImpl private constructor(builder: Builder) : KContext {
    /**
     * Initialized before the init block runs, so the resource loader built there already has the
     * chosen context.
     */
    private val appContext: Context = builder.getAppContext()
    private val renderInfo: KContext.RenderInfo
    private val location: MockLocationData = MockLocationData()
    private val config: ResourceLoader
    private val rootLayer: RootLayerModule?
    override fun getConfig(): ResourceLoader {
        return config
    }

    override fun getTime(): DateTime {
        return DateTime()
    }

    override fun getContext(): Context {
        return appContext
    }

    override fun scaleByKpi(`val`: Double): Double {
        // Returns multiplier times value times density; with multiplier 1.0, value 10 and density
        // 2.0 it returns 20.0. The multiplier is read from settings on every call.
        return AppSettings.getInstance(getContext()).getKpiMultiplier() * `val` * renderInfo.getDensity()
    }

    override fun getModule(name: String?): RenderModule? {
        // A null name returns the root layer itself; a name is looked up inside it, and both give
        // null when no preset was loaded.
        return if (name == null) {
            rootLayer
        } else rootLayer?.findModule(name)
    }

    override fun getGlobals(): GlobalsContext? {
        return null
    }

    override fun getLocation(): LocationData {
        return location
    }

    override fun isPreview(): Boolean {
        return true
    }

    override fun getBroker(brokerType: BrokerType): Broker {
        val brokerManager = BrokerManager.getInstance(getContext())
        return if (brokerType == BrokerType.CALENDAR) {
            CalendarBroker2(brokerManager, null)
        } else BrokerManager.getInstance(getContext()).getBroker(brokerType)
    }

    override fun release() {}
    override fun getRenderInfo(): KContext.RenderInfo {
        return renderInfo
    }

    class Builder(private val context: Context) {
        private var renderInfo: KContext.RenderInfo? = null
        private var useAppContext = true
        /**
         * Defaults to the empty-preset resource name, so a root layer is loaded unless the name is
         * set to null.
         */
        private var presetName: String? = context.getString(R.string.preset_empty)
        /**
         * Use application context instead of Activity context. Defaults to true.
         * @param useAppContext enable or disable.
         * @return current Builder.
         */
        fun setAppContext(useAppContext: Boolean): Builder {
            this.useAppContext = useAppContext
            return this
        }

        fun withPresetName(path: String?): Builder {
            presetName = path
            return this
        }

        /**
         * Same effect as withPresetName but returns nothing, so it cannot be chained.
         */
        fun setPresetName(presetName: String?) {
            this.presetName = presetName
        }

        /**
         * Set custom KContext.RenderInfo
         * @param renderInfo
         * @return current Builder.
         */
        fun withRenderInfo(renderInfo: KContext.RenderInfo): Builder {
            this.renderInfo = renderInfo
            return this
        }

        fun build(): RenderContextImpl {
            return RenderContextImpl(this)
        }

        fun getAppContext(): Context {
            // Read at build time, so the last setAppContext call before build wins.
            return if (useAppContext) KContext.createAppContext(context) else context
        }

        fun getRenderInfo(): KContext.RenderInfo {
            // A missing render info is replaced by a new one sized to the fetched screen size; it
            // is not stored, so each call without one measures again.
            var renderInfo = renderInfo
            if (renderInfo == null) {
                renderInfo = KContext.RenderInfo()
                val size = DisplayUtils.fetchScreenSize(context, true)
                renderInfo.setSize(size.x, size.y)
            }
            return renderInfo
        }

        fun getPresetName(): String? {
            return presetName
        }
    }

    init {
        // renderInfo and config are assigned before this context is passed to Preset, so both are
        // already set if the preset reads them through it.
        renderInfo = builder.getRenderInfo()
        config = ResourceLoader.Builder(appContext, KSpaceId(BuildEnv.getInstance().getAppVariant(), 1)).build()
        val presetName = builder.getPresetName()
        rootLayer = if (presetName != null) {
            Preset(this, presetName).load()
        } else null
    }
}
