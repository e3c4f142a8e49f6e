/*
 * Preset stored as a file inside a ProviderPack. uri identifies it by pack authority, package
 * name, file and lastModified. readMetadata runs on a worker thread, reads the variant's entry,
 * parses it into PresetInfo and returns it as JSON for the base class's cache. applyMetadata
 * parses that JSON back into presetInfo, which title, name and features read. Until then, the name
 * is the file name, the title is empty and features come from the superclass.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import java.io.IOException
import java.util.EnumSet
import org.lansaza.api.preset.PresetInfo
import org.lansaza.lib.serialization.JsonSerializer2

/**
 * Concrete [BasePresetData] for file based presets, they're readable by using the respective ProviderPack
 */
class FilePresetData(private val pack: ProviderPack, private val file: String) :
    BasePresetData(pack) {

    override fun getPack(): ProviderPack {
        return pack
    }

    override fun getTitle(context: Context): String = presetInfo?.title ?: ""

    /**
     * A positive cachedSize is stored only by readMetadata; before that, the size of the whole
     * pack is returned.
     */
    override fun getSize(context: Context): Long {
        if (cachedSize > 0) {
            return cachedSize
        }

        return getPack().getSize(context)
    }

    private var cachedSize: Long = 0L

    /**
     * Once metadata is applied, features come from the preset's own flags, even if that set is
     * empty.
     */
    override fun getFeatures(): EnumSet<PresetFeatureEnum> {
        return presetInfo?.let {
            return PresetFeatureEnum.featuresOf(it)
        } ?: super.getFeatures()
    }

    /**
     * Unlike uri, this includes the variant's display extra, so the two strings can differ.
     */
    override fun getDisplayPath(context: Context): String {
        return ArchiveUri.createPackageUri(
            getPack().authority,
            getPack().packageName,
            file,
            getPack().lastModified,
            getVariantConfig().getDisplayExtra(context)
        ).toString()
    }

    override fun getName(context: Context): String {
        return presetInfo?.name ?: file
    }


    private var presetInfo: PresetInfo? = null

    /**
     * Built without the variant extra, because resolving the variant reads uri. Calling
     * getVariantConfig() here would recurse, and leaving it out keeps the URI stable as a cache
     * key.
     */
    private val uriLazy = lazy {
        ArchiveUri.createPackageUri(
            getPack().authority,
            getPack().packageName,
            file,
            getPack().lastModified
        ).uri
    }

    override val uri: Uri
        get() = uriLazy.value

    @WorkerThread
    @Throws(IOException::class)
    override fun readMetadata(context: Context): String {
        // Resolving the variant here reads uri, which is built without the variant, so it does not
        // recurse; the variant's entry name picks which entry is opened.
        val archiveUri =
            ArchiveUri.createPackageUri(
                getPack().authority,
                getPack().packageName,
                file,
                getPack().lastModified,
                getVariantConfig().getEntryName()
            )
        // Filled only while still zero, so the first successful read fixes it.
        if (cachedSize == 0L) {
            cachedSize = archiveUri.getLastModified(context)
        }
        // use closes the stream even when parsing throws; if no PresetInfo can be read, one built
        // from the file name is serialized instead, so the result is never null.
        return archiveUri.openStream(context).use {
            JsonSerializer2.toJson(PresetInfo.fromStream(it) ?: PresetInfo(file))
        }
    }

    override fun applyMetadata(value: String) {
        presetInfo = PresetInfo.fromJson(value)
    }
}
