/*
 * Models one preset file inside a DocumentSource pack. Its name, title and features come from
 * PresetInfo metadata, which is loaded in two steps. readMetadata runs on a worker thread, parses
 * the file and returns the info as JSON. applyMetadata later turns that JSON back into the info
 * field. Before that, the accessors fall back to the file name, an empty title and the base
 * features.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.documentfile.provider.DocumentFile
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.serialization.toJsonAny
import java.io.IOException
import java.util.EnumSet

/**
 * An abstract class to apply the PresetInfo decode functions
 */
abstract class PresetEntry(
    private val pack: DocumentSource,
    private val file: DocumentFile,
    private val path: String
) : BasePresetData(pack) {

    /**
     * The document length is read once, when the entry is built.
     */
    private val fileSize: Long = file.length()

    private var info: PresetInfo? = null
    private var cachedSize: Long = 0L

    private fun getResolvedSize(): Long {
        // For example, 2048 is used while nothing is cached, and 1700 once readMetadata has stored
        // 1700. The uri and the display path therefore change after the first readMetadata.
        return if (cachedSize > 0) cachedSize else fileSize
    }

    override fun getSize(context: Context): Long = getResolvedSize()

    /**
     * Until metadata is applied, the features come from the base class.
     */
    override fun getFeatures(): EnumSet<PresetFeatureEnum> =
        info?.let { PresetFeatureEnum.featuresOf(it) } ?: super.getFeatures()

    override fun getDisplayPath(context: Context): String {
        return ArchiveUri.createSdcardUri(path, getVariantConfig().getDisplayExtra(context), getResolvedSize())
            .toString()
    }

    override fun getTitle(context: Context) = info?.description ?: ""

    override fun getName(context: Context): String {
        return info?.title ?: (file.name ?: "")
    }

    override val uri: Uri
        get() {
            return ArchiveUri.createSdcardUri(path, lastModified = getResolvedSize()).uri
        }

    @WorkerThread
    @Throws(IOException::class)
    override fun readMetadata(context: Context): String {
        val preset = ArchiveUri.createSdcardUri(path, getVariantConfig().getEntryName(), getResolvedSize())
        // Only the first successful read stores the value; a result of 0 leaves the cache empty,
        // so the next call reads it again.
        if (cachedSize == 0L) {
            cachedSize = preset.getLastModified(context)
        }
        preset.openStream(context).use { fis ->
            val info = PresetInfo.fromStream(fis)
            // If parsing yields null, a PresetInfo holding only the file name is serialized, so
            // applyMetadata still receives valid JSON.
            return (info ?: PresetInfo(file.name ?: (""))).toJsonAny()
        }
    }

    override fun applyMetadata(value: String) {
        // Until this runs, info is null: the name falls back to the file name and the title is
        // "".
        info = PresetInfo.fromJson(value)
    }

    /**
     * Removes only the backing document; the parsed info and the cached size stay as they are.
     */
    internal fun deleteFile() {
        file.delete()
    }
}
