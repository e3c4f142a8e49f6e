/*
 * Serves space info and images through content URIs shaped /<variant>/<space_number>/<type>. Both
 * query and openFile parse the first two path segments into a KSpaceId and take the third,
 * lowercased, as the type. query answers only "info" through buildCursor. openFile answers only
 * "png": notification spaces get an image from NotificationManager2, and other spaces go through
 * openDescriptor. Subclasses supply those two abstract methods, the write operations change
 * nothing, and failures are logged and reported as null.
 */
package org.lansaza.lib

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.lansaza.config.KSpaceId
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.notify.NotificationManager2
import java.io.FileNotFoundException
import java.io.InvalidObjectException

/**
 * Base class for resolving space info & image
 */
abstract class KustomFileProvider : ContentProvider() {

    abstract fun buildCursor(context: Context, spaceId: KSpaceId): Cursor?
    abstract fun openDescriptor(context: Context, spaceId: KSpaceId): ParcelFileDescriptor?

    private fun getTypeSegment(uri: Uri): String? {
        // Needs at least three segments, so /x/3 gives null while /x/3/PNG gives "png"; any
        // segments after the third are ignored.
        return if (uri.pathSegments?.size?:0 >= 3) uri.pathSegments!![2].lowercase() else null
    }
    private fun parseSpaceId(uri: Uri): KSpaceId? {
        if (uri.pathSegments?.size?:0 >= 3) {
            // An unknown variant that throws InvalidObjectException becomes null, so the whole URI
            // is rejected rather than failing.
            val variant: PresetVariant? = uri.pathSegments!![0].lowercase().let { variantString ->
                try {
                    PresetVariant.VariantFactory.parse(variantString)
                } catch (e: InvalidObjectException) {
                    null
                }
            }
            // A non-numeric segment such as "abc" yields null here, which also makes parseSpaceId
            // return null.
            val spaceNumber: Int? = uri.pathSegments!![1].toIntOrNull()

            if (variant != null && spaceNumber != null) {
                return KSpaceId(variant, spaceNumber)
            }
        }
        return null
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * A missing or unrecognised type still maps to text/plain, the same as "info".
     */
    override fun getType(uri: Uri): String {
        val type = getTypeSegment(uri)

        return when {
            infoName == type -> "text/plain"
            pngExtension == type -> "image/png"
            audioOggName == type -> "audio/ogg"
            else -> "text/plain"
        }
    }

    /**
     * Accepted URI:
     * \/<variant>/<space_number>/info
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val spaceId = parseSpaceId(uri)
        val type = getTypeSegment(uri)
        logTag()
        try {
            val context = context
            // A URI that fails parsing, or a provider with no context yet, falls through to the
            // null result below.
            if (spaceId != null && type != null && context != null) {
                return when(type) {
                    infoName -> queryInfo(context, spaceId)
                    pngExtension -> null // PNG as image is not supported
                    audioOggName -> null // OGG as audio is not supported
                    else -> null // Unsupported type
                }
            }
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to get info for query: $uri")
        }
        return null
    }

    private fun queryInfo(context: Context, spaceId: KSpaceId): Cursor? {
        // Notification spaces never produce an info cursor, even when a subclass could build one.
        return if(spaceId.variant == PresetVariant.VariantFactory.notification()) {
            // No info cursor for notification spaces
            null
        } else {
            buildCursor(context, spaceId)
        }
    }

    /**
     * An exception thrown while opening, including FileNotFoundException, is caught below, so
     * callers receive null rather than an exception.
     */
    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val spaceId = parseSpaceId(uri)
        val type = getTypeSegment(uri)
        logTag()
        try {
            val context = context
            if (spaceId != null && type != null && context != null) {
                return when(type) {
                    infoName -> null // Info as image is not supported
                    pngExtension -> openPng(context, spaceId)
                    audioOggName -> null // OGG as audio is not supported
                    else -> null // Unsupported type
                }
            }
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to get info for query: $uri", e)
        }
        return null
    }

    private fun openPng(context: Context, spaceId: KSpaceId): ParcelFileDescriptor? {
        return if(spaceId.variant == PresetVariant.VariantFactory.notification()) {
            // The space number selects the notification image. A missing file yields null, and the
            // explicit return exits openPng directly. The file is always opened read-only,
            // whatever mode was requested.
            NotificationManager2.getInstance(context).getImageFile(spaceId.spaceNumber)?.let {
                return ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
            }
        } else {
            openDescriptor(context, spaceId)
        }
    }

    /**
     * These names are compared against the lowercased third segment, so type matching is
     * case-insensitive.
     */
    companion object {
        private const val pngExtension = "png"
        private const val audioOggName = "audio.ogg"
        private const val infoName = "info"
    }

}
