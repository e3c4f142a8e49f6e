package org.lansaza.lib.render

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.Strictness
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonWriter
import java.io.IOException
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.serialization.GsonProvider
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.JsonUtils

/**
 * The only shared state is the JSON adapter, created on first use and reused by every call.
 */
object RenderModuleSettingsWriter {

    /**
     * Internal GSON adapter cache
     */
    private val adapter: Lazy<TypeAdapter<JsonElement>> = lazy { createAdapter() }

    /**
     * Writes a JsonObject into a JsonWriter
     *
     * @param kContext              Context used to find the module owning the settings
     * @param sourceSettings        Settings to write
     * @param writer                JsonWriter in which to write the settings
     * @param keysToRemove          A set of keys to exclude
     * @param keepGlobalsInternalId If TRUE, the internal id of a globals layer is written even if excluded
     * @param convertToProviderUrls If TRUE, kfile urls will be converted to provider urls
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeSettings(
        kContext: KContext,
        sourceSettings: JsonObject,
        writer: JsonWriter,
        keysToRemove: Set<String>,
        keepGlobalsInternalId: Boolean,
        convertToProviderUrls: Boolean
    ) {
        // Strictness is changed on the caller's writer and stays changed after return. Lenient
        // mode lets Gson write NaN and infinite numbers instead of rejecting them.
        writer.setStrictness(Strictness.LENIENT)
        val sourceInternalId = JsonUtils.getString(sourceSettings, "internal_id")

        // Nothing is written when the settings lack "internal_id" or no module has that id.
        if (sourceInternalId != null) {
            val destModule = kContext.getModule(sourceInternalId)
            if (destModule != null) {
                val spec = destModule.getSpec()
                for ((entryKey, entryValue) in sourceSettings.entrySet()) {
                    // Excluded keys are skipped, except "internal_id" on a GlobalsLayerModule when
                    // keepGlobalsInternalId is TRUE.
                    if (keysToRemove.contains(entryKey) &&
                        (entryKey != "internal_id" ||
                                destModule !is GlobalsLayerModule ||
                                !keepGlobalsInternalId)) {
                        continue
                    }
                    // Keys unknown to the module's spec are dropped. Only keys other than
                    // "internal_id" are logged.
                    val property = spec.getProperty(destModule, entryKey)
                    if (property == null) {
                        if (entryKey != "internal_id")
                            Logger.w(
                                this@RenderModuleSettingsWriter.logTag,
                                "Purging non existing key: $entryKey")
                        continue
                    }
                    // Values equal to the property's default are omitted, unless the property
                    // serializes its default.
                    if (!property.serializeDefault &&
                        property.matchesValue(destModule, entryValue)) {
                        continue
                    }

                    // The name is written before the value, so the catch below must still emit a
                    // value to keep the JSON well-formed.
                    writer.name(entryKey)
                    // Convert kfile urls to provider urls
                    var valueToWrite = entryValue
                    if (convertToProviderUrls) {
                        // Only one level is converted. String settings of each global that are
                        // kfile urls are rewritten, and all other settings are copied as they are.
                        // A new object is built, so the source settings stay unchanged.
                        if (entryKey == "globals_list" &&
                            entryValue.isJsonObject) {
                            // Special handling for global variables
                            val globals = entryValue.asJsonObject
                            val outputGlobals = JsonObject()
                            for (globalName in globals.keySet()) {
                                val globalSettings = globals.get(globalName).asJsonObject
                                val outputGlobalSettings = JsonObject()
                                for (settingName in globalSettings.keySet()) {
                                    val element = globalSettings.getAsJsonPrimitive(settingName)
                                    if (element.isString && KFile.isKfileUrl(element.asString)) {
                                        val kFile = KFile.Builder(element.asString).build()
                                        val exportedUrl = kFile.toProviderFile().url
                                        outputGlobalSettings.addProperty(settingName, exportedUrl)
                                    } else {
                                        outputGlobalSettings.add(settingName, element)
                                    }
                                }
                                outputGlobals.add(globalName, outputGlobalSettings)
                            }
                            valueToWrite = outputGlobals
                        } else if (entryValue.isJsonPrimitive &&
                            entryValue.asJsonPrimitive.isString &&
                            KFile.isKfileUrl(entryValue.asString)) {
                            // Convert a single kfile url to its provider url
                            val kFile = KFile.Builder(entryValue.asString).build()
                            val exportedUrl = kFile.toProviderFile().url
                            valueToWrite = JsonPrimitive(exportedUrl)
                        }
                    }
                    try {
                        getAdapter().write(writer, valueToWrite)
                    } catch (e: IllegalArgumentException) {
                        Logger.e(
                            this@RenderModuleSettingsWriter.logTag,
                            "Error writing setting: $entryKey=$valueToWrite",
                            e)
                        DiagnosticsInfoProvider.reportException(kContext.context, e)
                        // A 0 stands in for the value that failed, so the name written above still
                        // has a value.
                        getAdapter().write(writer, JsonPrimitive(0))
                    }
                }
            }
        }
    }

    /**
     * Returns a GSON adapter for writer operations
     *
     * @return The adapter
     */
    private fun createAdapter(): TypeAdapter<JsonElement> {
        return GsonProvider.gson.getAdapter(JsonElement::class.java)
    }

    private fun getAdapter(): TypeAdapter<JsonElement> {
        return adapter.value
    }
}
