/*
 * Builds a render module from a type name and a JSON config through a fluent setup. The with*
 * calls store the class name, parent, config and preset info, and inflate() then instantiates the
 * matching module class. Setup values persist across calls, so a reused inflater keeps its earlier
 * settings unless they are overwritten.
 */
package org.lansaza.lib.render

import com.google.gson.JsonObject
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.KContext
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.JsonUtils

class RenderModuleInflater(private val kContext: KContext) {

    private var className: String? = null
    private var parent: RenderModule? = null
    private var config: JsonObject? = null
    private var info: PresetInfo? = null

    private fun createModule(): RenderModule {
        // An explicit class name wins; otherwise the type comes from the config's internal_type
        // entry. For example, a config with internal_type "TextModule" and no class name yields a
        // TextModule.
        val thisClassName = this.className ?: JsonUtils.getString(this.config, "internal_type")
        if (thisClassName.isNullOrEmpty()) {
            throw IllegalArgumentException("Empty type, config: " + config)
        }
        // Only RootLayerModule receives the preset info; each other type is built from the
        // context, parent and config alone.
        return when (thisClassName) {
            "RootLayerModule" ->
                RootLayerModule(kContext, parent, config, info)
            "ShapeModule" ->
                ShapeModule(kContext, parent, config)
            "CurvedTextModule" ->
                CurvedTextModule(kContext, parent, config)
            "OverlapLayerModule" ->
                OverlapLayerModule(kContext, parent, config)
            "StackLayerModule" ->
                StackLayerModule(kContext, parent, config)
            "TextModule" ->
                TextModule(kContext, parent, config)
            "BitmapModule" ->
                BitmapModule(kContext, parent, config)
            "MovieModule" ->
                MovieModule(kContext, parent, config)
            "SeriesModule" ->
                SeriesModule(kContext, parent, config)
            "FontIconModule" ->
                FontIconModule(kContext, parent, config)
            "ProgressModule" ->
                ProgressModule(kContext, parent, config)
            "KomponentModule" ->
                KomponentModule(kContext, parent, config)
            else -> throw RuntimeException("Unknown module type: " + thisClassName + ", config: " + config)
        }
    }

    /**
     * Any construction failure, including an empty or unknown type, is logged, reported and turned
     * into null, so callers must handle a null result.
     */
    fun inflate(): RenderModule? {
        return try {
            createModule()
        } catch (e: Exception) {
            Logger.w(this.logTag, "Instantiating render module", e)
            DiagnosticsInfoProvider.reportException(kContext.context, e)
            null
        }
    }

    fun withClassName(className: String): RenderModuleInflater {
        this.className = className
        return this
    }

    fun withParent(parent: RenderModule?): RenderModuleInflater {
        this.parent = parent
        return this
    }

    fun withConfig(config: JsonObject): RenderModuleInflater {
        this.config = config
        return this
    }

    fun withInfo(info: PresetInfo): RenderModuleInflater {
        this.info = info
        return this
    }

}
