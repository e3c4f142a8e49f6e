package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.annotation.p1_2
import androidx.documentfile.provider.DocumentFile
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.serialization.toJsonAny
import java.io.IOException
import java.util.EnumSet

/**
 * An abstract class to apply the PresetInfo decode functions
 */
abstract class PresetEntry(
    pack: DocumentSource,
    private val file: DocumentFile,
    private val path: String
) : Feature(pack) {

    /**
     * Read once at construction and used until readPresetInfo caches a positive size.
     */
    private val fileSize: Long = file.length()

    private var info: PresetInfo? = null
    private var cachedSize: Long = 0L

    /**
     * Zero in cachedSize means "not read yet", so fileSize is used.
     */
    private fun getResolvedSize(): Long {
        return if (cachedSize > 0) cachedSize else fileSize
    }

    override fun getSizeBytes(context: Context): Long = getResolvedSize()

    override val presetFeatures: EnumSet<PresetFeatureEnum>
        get() = info?.let { PresetFeatureEnum.fromPresetInfo(it) } ?: super.presetFeatures

    override fun getDescription(context: Context): String {
        return LoaderUri.create(path, pack.getSourceName(context), getResolvedSize())
            .toString()
    }

    override fun getDisplayName(context: Context) = info?.description ?: ""

    override fun getSubtitle(context: Context): String {
        return info?.title ?: (file.name ?: "")
    }

    /**
     * Built from the resolved size, so this uri, and with it equals and hashCode, changes once a
     * size is cached.
     */
    open override val uri: Uri
        get() {
            return LoaderUri.create(path, size = getResolvedSize()).uri
        }

    @p1_2
    @Throws(IOException::class)
    override fun readPresetInfo(context: Context): String {
        val preset = LoaderUri.create(path, pack.getSourcePath(), getResolvedSize())
        // Size is fetched only while none is cached. A result of 0 leaves it to be fetched again
        // next time.
        if (cachedSize == 0L) {
            cachedSize = preset.size(context)
        }
        // use closes the stream even if parsing throws. With no parsed info, a PresetInfo named
        // after the file (or "") is returned.
        preset.openStream(context).use { fis ->
            val info = PresetInfo.fromStream(fis)
            return (info ?: PresetInfo(file.name ?: (""))).toJsonAny()
        }
    }

    override fun parseInfo(value: String) {
        // Until this runs, info is null: subtitle falls back to the file name and display name is
        // "".
        info = PresetInfo.fromJson(value)
    }

    internal fun deleteFile() {
        file.delete()
    }
}
