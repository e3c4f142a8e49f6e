/*
 * Writes a root layer or komponent module into a zip archive made of a serialized preset entry,
 * optional editor and layer preview images, and optionally every resource file the module reports.
 * An exporter is configured through Builder, which holds the module, a PresetInfo and the resource
 * and thumbnail flags. Preview bitmaps come from createBitmaps or setEditorBitmap and must exist
 * before export is called, or no preview entries are written. export turns off the module's
 * data-change notifications for its whole run, restores them in a finally block, and on success
 * records the preset info as the last one used.
 */
package org.lansaza.lib.render

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import org.apache.commons.io.IOUtils
import org.lansaza.api.CacheHelper
import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.utils.BitmapUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays
import java.util.HashSet
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class PresetExporter private constructor(builder: Builder) {

    // Requested parameters
    private val module: RenderModule = builder.module
    private val info: PresetInfo = builder.info
    /**
     * Controls whether resource files are copied into the archive.
     */
    private val includeResources: Boolean = builder.isIncludeResources
    /**
     * Selects 341×341 bitmaps when true and 1024×1024 when false.
     */
    private val includeThumbs: Boolean = builder.isIncludeThumbs

    private var editorBitmap: Bitmap? = null
    private var layerBitmap: Bitmap? = null
    /**
     * True while the bitmaps were made here, in which case export recycles them after writing.
     * setEditorBitmap clears it so that a bitmap the caller supplied is not recycled.
     */
    private var dirty: Boolean = true

    private val context: Context
        get() = module.getContext()

    /**
     * Supplies the entry names inside the archive. Komponents use the komponent variant, and every
     * other module uses the build variant.
     */
    private val variant: PresetVariant
        get() = if (isKomponent()) PresetVariant.getKomponents() else BuildEnv.getVariant()

    private fun isKomponent() : Boolean = module is KomponentModule

    @Throws(PresetException::class, IOException::class)
    fun export(out: OutputStream?) {
        val zoutstream = ZipOutputStream(out).apply {
            setLevel(Deflater.BEST_SPEED)
        }
        // Works on a copy so that the komponent handling below never changes the builder's info.
        var exportInfo = info.copy()

        // A recycled bitmap is skipped; otherwise it is encoded into a cache file before the
        // archive entries are written.
        var editorPreviewFile = editorBitmap?.let {
            if (it.isRecycled) null
            else CacheHelper.getCacheFile(context, "editor", "tp.jpg").also { file ->
                saveBitmap(it, file, dirty)
            }
        }
        var layerPreviewFile = layerBitmap?.let {
            if (it.isRecycled) null
            else CacheHelper.getCacheFile(context, "editor", "tl.jpg").also { file ->
                saveBitmap(it, file, dirty)
            }
        }

        // Stops the setter calls below from sending change notifications. The finally block turns
        // them back on even when export throws.
        module.setNotifyDataChanges(false)
        try {
        if (isKomponent()) {
            (module as KomponentModule).let {
                it.setTitle(info.title)
                it.setAuthor(info.author)
                it.setDescription(info.description)
                it.setEmail(info.email)
                // The komponent's own info is used after the fields are copied in, keeping only
                // the email and lock state from the export info.
                exportInfo = it.getPresetInfo().copy(
                    email = exportInfo.email,
                    isLocked = exportInfo.isLocked
                )
            }
        }

        // Export preset file
        zoutstream.putNextEntry(ZipEntry(variant.getEntryName()))
        val normalizedInfo = exportInfo.normalize()
        val serializer = PresetSerializer.Builder(module, normalizedInfo, zoutstream)
                .withEncrypt(normalizedInfo.isLocked)
                .withRemoveInternalId(true)
                .withKeepInvisible(false)
                .withRemoveInternalArchive(true)
                .withKeepUnknown(true)
                .withIndent(true)
                .withVersionCode(if (includeResources) 0 else 2)
                .withVersionCode(if (normalizedInfo.isLocked) 8 else 0)
                .build()
        serializer.write()
        zoutstream.closeEntry()

        // The preview entries follow the preset entry, each read from the cache file written
        // earlier.
        if (editorPreviewFile != null) {
            writeEntry(zoutstream, variant.editorPreviewEntryName(), FileInputStream(editorPreviewFile))
        }

        if (layerPreviewFile != null) {
            writeEntry(zoutstream, variant.layerPreviewEntryName(), FileInputStream(layerPreviewFile))
        }

        if (includeResources) {
            // Duplicate paths are detected by pathOrArchive. Later copies are logged and not written.
            val assetIndex = HashSet<String>()
            val resources = module.getResources(true)!!
            resources.forEach { file ->
                val filePath = file.pathOrArchive
                // A resource that cannot be opened or copied is logged and skipped, and the export
                // goes on with the rest.
                try {
                    file.openStream(context).stream.use { inStream ->
                        if (!assetIndex.contains(filePath)) {
                            Arrays.toString(resources)
                            writeEntry(zoutstream, filePath, inStream)
                            assetIndex.add(filePath)
                        } else {
                            Logger.info(TAG, "Trying to store an invalid file: $file")
                        }
                    }
                } catch (e: Exception) {
                    Logger.warning(TAG, "Unable to read resource at KFile: $file", e)
                }
            }
        }

        // Closing finishes the zip directory and also closes the caller's stream.
        zoutstream.close()
        // Stores the info as given to the builder, not the normalized copy.
        AppSettings.getInstance(context).setLastUsedPreset(info)
        } finally {
            module.setNotifyDataChanges(true)
        }
    }


    /**
     * Does nothing when the chosen bitmap is null, logs write failures instead of throwing, and
     * never recycles the bitmap.
     */
    fun saveThumb(file: File?, forLayer: Boolean) {
        val bitmap = if (forLayer) layerBitmap else editorBitmap
        bitmap?.let {
            try {
                saveBitmap(it, file, false)
            } catch (e: IOException) {
                Logger.error(TAG, "Error storing thumb", e)
            }
        }
    }

    fun createBitmaps() {
        createBitmaps(true)
    }

    /**
     * Komponents and non-preview calls render only the editor bitmap at the current viewport size.
     * A preview renders twice, swapping width and height between the two renders, and restores the
     * original size at the end.
     */
    fun createBitmaps(preview: Boolean) {
        val width = if (includeThumbs) Companion.width else 1024
        val height = if (includeThumbs) Companion.height else 1024

        if (isKomponent()) {
            editorBitmap = module.createBitmap(width.toFloat(), height.toFloat())
            return
        }

        if (!preview) {
            editorBitmap = (module as RootLayerModule).createBitmap(width.toFloat(), height.toFloat())
            return
        }

        val rootLayerModule = module as RootLayerModule
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val viewport = rootLayerModule.getKContext().getRenderState()
        val actualHeight = viewport.getHeight()
        val actualWidth = viewport.getWidth()
        // Applies the current size before the first render, so that render matches the present
        // orientation.
        viewport.updateSize(actualWidth, actualHeight)

        rootLayerModule.getView().requestLayout()

        // Landscape renders go to the editor bitmap and portrait renders to the layer bitmap. With
        // a 1080×1920 portrait viewport, the first render fills layerBitmap and the swapped
        // 1920×1080 render fills editorBitmap.
        if (isLandscape) {
            editorBitmap = rootLayerModule.createBitmap(width.toFloat(), height.toFloat())
        } else {
            layerBitmap = rootLayerModule.createBitmap(width.toFloat(), height.toFloat())
        }
        viewport.updateSize(actualHeight, actualWidth)
        rootLayerModule.getView().requestLayout()
        if (isLandscape) {
            layerBitmap = rootLayerModule.createBitmap(width.toFloat(), height.toFloat())
        } else {
            editorBitmap = rootLayerModule.createBitmap(width.toFloat(), height.toFloat())
        }
        viewport.updateSize(actualWidth, actualHeight)
        rootLayerModule.getView().requestLayout()
    }

    /**
     * Clearing dirty also keeps export from recycling layerBitmap, since the flag covers both
     * bitmaps.
     */
    fun setEditorBitmap(bitmap: Bitmap?) {
        editorBitmap = bitmap
        dirty = false
    }

    /**
     * Defaults to an info with an empty first argument, resources included and thumbnails
     * excluded.
     */
    class Builder(private val renderModule: RenderModule) {
        private var presetInfo = PresetInfo("")
        private var resourcesIncluded = true
        private var thumbsIncluded = false

        /**
         * Takes both the root module and the info from the preset.
         */
        constructor(preset: Preset) : this(preset.rootModule) {
            presetInfo = preset.presetInfo
        }

        fun build(): PresetExporter {
            return PresetExporter(this)
        }

        val module: RenderModule
            get() = renderModule

        val isIncludeResources: Boolean
            get() = resourcesIncluded

        val isIncludeThumbs: Boolean
            get() = thumbsIncluded

        val info: PresetInfo
            get() = presetInfo

        /**
         * Unlike the chained setters, this one and the two setters below return nothing.
         */
        fun setInfo(info: PresetInfo) {
            this.presetInfo = info
        }

        fun setTitle(title: String): Builder {
            this.presetInfo = this.presetInfo.copy(title = title)
            return this
        }

        fun setDescription(description: String): Builder {
            this.presetInfo = this.presetInfo.copy(description = description)
            return this
        }

        fun setAuthor(author: String): Builder {
            this.presetInfo = this.presetInfo.copy(author = author)
            return this
        }

        fun setEmail(email: String): Builder {
            this.presetInfo = this.presetInfo.copy(email = email)
            return this
        }

        fun setArchive(archive: String): Builder {
            this.presetInfo = this.presetInfo.copy(archiveId = archive)
            return this
        }

        fun setLocked(locked: Boolean): Builder {
            this.presetInfo = this.presetInfo.copy(isLocked = locked)
            return this
        }

        fun setIncludeResources(includeResources: Boolean): Builder {
            this.resourcesIncluded = includeResources
            return this
        }

        fun setResourcesIncluded(included: Boolean) {
            this.resourcesIncluded = included
        }

        fun setIncludeThumbs(includeThumbs: Boolean): Builder {
            this.thumbsIncluded = includeThumbs
            return this
        }

        fun setThumbsIncluded(included: Boolean) {
            this.thumbsIncluded = included
        }
    }

    companion object {

        private val TAG = Logger.makeLogTag(PresetExporter::class.java)

        @JvmStatic
        val width: Int
            get() = 341

        @JvmStatic
        val height: Int
            get() = 341

        @Throws(IOException::class)
        private fun saveBitmap(bitmap: Bitmap, file: File?, recycle: Boolean) {
            BitmapUtils.saveAsWebp(bitmap, file, 80)
            if (recycle) {
                bitmap.recycle()
            }
        }

        /**
         * Write a single entry to the ZIP file
         */
        @Throws(IOException::class)
        private fun writeEntry(outs: ZipOutputStream, path: String, `in`: InputStream) {
            // Closes the input stream after copying but leaves the zip stream open for further
            // entries.
            val storeEntry = ZipEntry(path)
            outs.putNextEntry(storeEntry)
            IOUtils.copy(`in`, outs)
            `in`.close()
            outs.closeEntry()
        }
    }
}
