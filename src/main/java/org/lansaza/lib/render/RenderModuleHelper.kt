package org.lansaza.lib.render

import android.content.Context
import com.google.gson.JsonObject
import org.lansaza.lib.utils.JsonElementWriter
import java.io.IOException
import java.util.Collections

/**
 * Gives access to a module's context and settings.
 */
object RenderModuleHelper {

    /**
     * Keys left out of the JSON built by getSettingsJson.
     */
    private val excludedKeys = setOf("internal_id")

    /**
     * Returns the module context
     * @param module The module from which get the context
     * @return a Context
     */
    fun getModuleContext(module: RenderModule): Context {
        return module.context
    }

    /**
     * Returns the module settings
     * @param module The module from which get the settings
     * @return a JsonObject
     */
    fun getModuleSettings(module: RenderModule): JsonObject {
        return module.settings
    }

    @Throws(IOException::class)
    fun getSettingsJson(module: RenderModule): JsonObject {
        val writer = JsonElementWriter()
        // The shared exclusion set is passed read-only, so the copy cannot change it between
        // calls.
        module.getSettingsCopy(writer, Collections.unmodifiableSet(excludedKeys), null, false, false, false)
        // Gson's asJsonObject throws IllegalStateException if the written root is not a JSON
        // object.
        return writer.element.asJsonObject
    }
}
