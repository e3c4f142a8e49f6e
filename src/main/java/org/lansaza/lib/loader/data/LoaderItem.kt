package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import java.util.EnumSet

/**
 * Base class for loader items. Each item has an uri and this class
 * provides the basic compare and equals functions
 */
abstract class LoaderItem : LoaderEntry, Comparable<LoaderItem> {

    abstract val uri: Uri

    /**
     * Always 0 here. Subclasses report other levels by overriding getLevel.
     */
    private val level: Int = 0

    open val presetFeatures: EnumSet<PresetFeatureEnum>
        get() = EnumSet.noneOf(PresetFeatureEnum::class.java)

    open fun getLevel(): Int {
        return level
    }

    abstract fun getSubtitle(context: Context): String

    abstract fun getSizeBytes(context: Context): Long

    abstract fun getDescription(context: Context): String

    abstract fun getDisplayName(context: Context): String

    /**
     * Ordering uses the uri alone, so it agrees with hashCode.
     */
    override fun compareTo(other: LoaderItem): Int {
        return uri.compareTo(other.uri)
    }

    val strippedUri: Uri
        get() = Uri.Builder()
        .scheme(uri.scheme)
        .authority(uri.authority)
        .path(uri.path)
        .build()

    /**
     * An item is equal to a [LoaderItem] or a [ContentPack] with the same uri. Other values
     * are not taken in account
     *
     * @param other The other item, can be null
     * @return True if [other] is a [LoaderItem] or a [ContentPack] with the same uri, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // True when other is a LoaderItem or a ContentPack with the same uri. Since hashCode is the
        // uri hash, equal items hash alike.
        return uri == when (other) {
            is LoaderItem -> other.uri
            is ContentPack -> other.uri
            else -> null
        }
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    fun matches(context: Context, text: String?): Boolean {
        // Null or blank text never matches. Otherwise it is a case-insensitive substring test on
        // subtitle or display name.
        return !text.isNullOrBlank() && (getSubtitle(context).contains(text, true) || getDisplayName(
            context
        ).contains(text, true))
    }

    override fun toString(): String {
        return uri.toString()
    }
}
