/*
 * Writes a preset as one JSON object with a "preset_info" entry and a "preset_root" entry, and the
 * render module fills in "preset_root" itself. A Builder collects the module, the target stream
 * and the option flags. build() hands them to the private constructor, whose init rebuilds the
 * preset info from the module's current state. write() then streams the JSON. It drops the
 * internal id and archive keys when asked, and it passes an encrypted description only when
 * encryption is on and the module supports it.
 */
package org.lansaza.lib.render

import com.google.gson.JsonElement
import com.google.gson.stream.JsonWriter
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.Collections
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.Logger
import org.lansaza.lib.serialization.toJsonElement
import org.lansaza.lib.utils.DiagnosticsInfoProvider
import org.lansaza.lib.utils.DisplayUtils

class PresetSerializer private constructor(builder: Builder) {

    private val renderModule: RenderModule = builder.renderModule
    private val output: OutputStream = builder.output
    private val keepUnknown: Boolean = builder.keepUnknown
    private val removeInternalId: Boolean = builder.removeInternalId
    private val removeInternalArchive: Boolean = builder.removeInternalArchive
    private val encrypt: Boolean = builder.encrypt
    private val indent: Boolean = builder.indent
    private val keepInvisible: Boolean = builder.keepInvisible
    private val info: PresetInfo

    /**
     * This is evaluated on every access, so describePreset runs each time it is read. write()
     * reads it twice: once as the value and once for the null check. The check is true when
     * encryption is off or the module is not an EncryptedModule.
     */
    private val encryptedSource: String?
        get() {
            if (encrypt && renderModule is EncryptedModule) {
                return renderModule.describePreset(info)
            }
            return null
        }

    class Builder(
        val renderModule: RenderModule,
        presetInfo: PresetInfo,
        outputStream: OutputStream) {

        val output: OutputStream = outputStream
        var info: PresetInfo = presetInfo

        /**
         * All options default to false, and the init below may switch encrypt on.
         */
        internal var keepUnknown: Boolean = false
        internal var removeInternalId: Boolean = false
        internal var removeInternalArchive: Boolean = false
        internal var keepInvisible: Boolean = false
        internal var indent: Boolean = false
        internal var encrypt: Boolean = false

        init {
            // Read-only root or Komponent modules default to encryption, but a later withEncrypt
            // call still overrides this.
            if (renderModule is RootLayerModule) {
                this.encrypt = renderModule.isReadOnly()
            } else if (renderModule is KomponentModule) {
                this.encrypt = renderModule.isReadOnly()
            }
        }

        fun build(): PresetSerializer {
            return PresetSerializer(this)
        }

        /**
         * A null name is stored as an empty string.
         */
        fun withInfoName(name: String?): PresetSerializer.Builder {
            this.info = info.copy(name = name.orEmpty())
            return this
        }

        fun withRemoveInternalId(removeInternalId: Boolean): PresetSerializer.Builder {
            this.removeInternalId = removeInternalId
            return this
        }

        fun withRemoveInternalArchive(removeInternalArchive: Boolean): PresetSerializer.Builder {
            this.removeInternalArchive = removeInternalArchive
            return this
        }

        fun withVersionCode(versionCode: Int): PresetSerializer.Builder {
            this.info = this.info.copy(versionCode = versionCode)
            return this
        }

        fun withKeepInvisible(keepInvisible: Boolean): PresetSerializer.Builder {
            this.keepInvisible = keepInvisible
            return this
        }

        fun withIndent(indent: Boolean): PresetSerializer.Builder {
            this.indent = indent
            return this
        }

        fun withEncrypt(encrypt: Boolean): PresetSerializer.Builder {
            this.encrypt = encrypt
            return this
        }

        fun withKeepUnknown(keepUnknown: Boolean): PresetSerializer.Builder {
            this.keepUnknown = keepUnknown
            return this
        }
    }

    /**
     * Whatever the builder set for version, versionCode and features is overwritten with
     * 17, the running app's version code and the module's current flags.
     */
    init {
        val context = renderModule.context
        var tmpInfo = builder.info

        tmpInfo = tmpInfo.copy(version = 17,
            versionCode = ApiUtils.getAppVersionCode(context),
            features = renderModule.featureFlags.value)

        // Root modules take their size from the render state and also record the device screen
        // size as the scaled width and height. Other modules use their view's current size and
        // leave the scaled values as the builder had them.
        if (renderModule is RootLayerModule) {
            val renderInfo = renderModule.kContext.renderState
            val screenSize = DisplayUtils.fetchScreenSize(context)
            tmpInfo = tmpInfo.copy(
                width = renderInfo.width,
                height = renderInfo.height,
                scaledWidth = screenSize.x,
                scaledHeight = screenSize.y)
        } else {
            tmpInfo = tmpInfo.copy(
                width = renderModule.view.getWidth(),
                height = renderModule.view.getHeight())
        }
        this.info = tmpInfo.normalize()
    }

    @Throws(PresetException::class)
    fun write() {
        System.currentTimeMillis()

        val elementAdapter = ApiUtils.getGson().getAdapter(JsonElement::class.java)

        // The keys listed here are passed to the module as exclusions; with both flags off the set
        // is empty.
        val setToRemove = HashSet<String>()
        if (removeInternalId) {
            setToRemove.add("internal_id")
        }
        if (removeInternalArchive) {
            setToRemove.add("internal_archive")
        }

        try {
            // The writer is flushed but never closed, so the output stream stays open after write
            // returns.
            val jsonWriter = JsonWriter(BufferedWriter(OutputStreamWriter(output)))
            if (indent) {
                jsonWriter.setIndent("  ")
            }
            with(jsonWriter) {
                beginObject()
                name("preset_info")
                elementAdapter.write(this, info.toJsonElement())
                name("preset_root")
                // The module streams its own settings as the value of preset_root, using the same
                // writer.
                renderModule.getSettingsCopy(
                    this,
                    Collections.unmodifiableSet(setToRemove),
                    encryptedSource,
                    encryptedSource == null,
                    keepInvisible,
                    keepUnknown)
                endObject()
                flush()
            }
            System.currentTimeMillis()
        } catch (e: Exception) {
            DiagnosticsInfoProvider.reportException(renderModule.context, e)
            throw PresetException(e.message)
        }
    }

    companion object {

        private val TAG = Logger.createTag(PresetSerializer::class.java)
    }
}
