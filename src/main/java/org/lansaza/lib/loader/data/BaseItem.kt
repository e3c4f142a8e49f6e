/*
 * Abstract list item whose identity is its uri alone: ordering, hashing, equality and toString all
 * delegate to it. Subclasses supply the name, title, display path and size from a Context.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.net.Uri
import java.util.EnumSet

@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class BaseItem : ListItem, Comparable<BaseItem> {

    open val flags: Int = 0

    abstract val uri: Uri
        get

    val baseUri: Uri
        get() = Uri.Builder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .path(uri.path)
            .build()

    abstract fun getName(context: Context): String

    open fun getFeatures(): EnumSet<PresetFeatureEnum> = EnumSet.noneOf(PresetFeatureEnum::class.java)

    abstract fun getDisplayPath(context: Context): String

    abstract fun getTitle(context: Context): String

    abstract fun getSize(context: Context): Long

    /**
     * Returns false for a null or blank query; otherwise it does a case-insensitive substring
     * match against either the name or the title.
     */
    fun matchesName(context: Context, name: String?): Boolean = name?.isNotBlank() == true &&
            (getName(context).contains(name, ignoreCase = true) || getTitle(context).contains(
                name,
                ignoreCase = true
            ))


    override fun compareTo(other: BaseItem): Int {
        return uri.compareTo(other.uri)
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return uri == (other as? BaseItem)?.uri
    }

    override fun toString(): String {
        return uri.toString()
    }
}
