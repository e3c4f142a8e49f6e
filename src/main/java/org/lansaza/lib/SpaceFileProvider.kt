/*
 * Serves per-space data through content URIs whose first three path segments are a variant key, a
 * numeric preset index and a kind. query answers only the "info" kind with a cursor, and openFile
 * answers only the "png" kind with a descriptor. Both parse the URI, return null for anything
 * unmatched, and log exceptions instead of throwing. The notification variant is handled here,
 * with no info cursor and files from the NotifyPresenter archive, while other variants go to the
 * subclass's buildCursor and buildFileDescriptor. Insert, delete and update change nothing.
 */
package org.lansaza.lib

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.notify.NotifyPresenter
import java.io.InvalidObjectException
import java.util.Locale

abstract class SpaceFileProvider : ContentProvider() {
    override fun onCreate() = false

    /**
     * The kind is the third path segment, lowercased with the root locale, so ".../variant/3/PNG"
     * yields "png"; fewer than three segments gives null.
     */
    private fun getLowerCaseKind(uri: Uri): String? {
        val pathSegments = uri.pathSegments ?: return null
        if (pathSegments.size >= 3) {
            return pathSegments[2].lowercase(Locale.ROOT)
        }
        return null
    }

    /**
     * Needs at least three segments, a known variant in the first and an integer in the second; a
     * second segment such as "x" gives null.
     */
    private fun parseSpaceId(uri: Uri): PresetSpace? {
        val pathSegments = uri.pathSegments ?: return null
        if (pathSegments.size >= 3) {
            val variantName = pathSegments[0].lowercase(Locale.ROOT)
            // An unknown variant key gives null, so the URI is treated as not matching.
            val variant = try {
                PresetVariant.fromKeyOrNull(variantName)
            } catch (e: InvalidObjectException) {
                null
            }
            if (variant != null) {
                val presetId = pathSegments[1].toIntOrNull()
                if (presetId != null) {
                    return PresetSpace(variant, presetId)
                }
            }
        }
        return null
    }

    /**
     * A null or unknown kind falls through to "text/plain".
     */
    override fun getType(uri: Uri): String = when (getLowerCaseKind(uri)) {
        AUDIO_OGG_NAME -> "audio/ogg"
        PNG_EXT -> "image/png"
        else -> "text/plain"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    /**
     * Returns a cursor only for a parsed space with the "info" kind; every other case, including a
     * failure inside buildCursor, gives null, and the exception is logged without its stack.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        val space = parseSpaceId(uri)
        val queriedName = getLowerCaseKind(uri)
        var cursor: Cursor? = null
        try {
            if (space != null && queriedName != null) {
                val ctx = context
                if (ctx != null && queriedName != AUDIO_OGG_NAME) {
                    if (queriedName == INFO_PATH) {
                        cursor = queryInfo(ctx, space)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.warn(getTypeName(), "Unable to get info for query: $uri")
        }
        return cursor
    }

    /**
     * The requested mode is not consulted, and only the "png" kind opens anything; failures are
     * logged with the exception and give null.
     */
    override fun openFile(
        uri: Uri,
        mode: String,
    ): ParcelFileDescriptor? {
        val space = parseSpaceId(uri)
        val queriedName = getLowerCaseKind(uri)
        var file: ParcelFileDescriptor? = null
        try {
            if (space != null && queriedName != null) {
                val ctx = context
                if (ctx != null && queriedName == PNG_EXT) {
                    file = openSpaceFile(ctx, space)
                }
            }
        } catch (e: Exception) {
            AppLogger.warnWithException(
                getTypeName(),
                "Unable to get info for query: $uri",
                e,
            )
        }
        return file
    }

    /**
     * The notification variant never has an info cursor, so buildCursor sees only other variants.
     */
    private fun queryInfo(
        context: Context,
        space: PresetSpace,
    ): Cursor? = if (space.presetVariant == PresetVariant.notification()) {
        null
    } else {
        buildCursor(context, space)
    }

    /**
     * Called only for a non-notification space queried with the "info" kind; exceptions it throws
     * are caught in query.
     */
    abstract fun buildCursor(
        context: Context,
        space: PresetSpace,
    ): Cursor?

    private fun openSpaceFile(
        context: Context,
        space: PresetSpace,
    ): ParcelFileDescriptor? = if (space.presetVariant == PresetVariant.notification()) {
        // For the notification variant the file comes from the NotifyPresenter archive and is always
        // opened read-only; no archive gives null.
        val file = NotifyPresenter.getInstance(context).getArchiveFile(space.index) ?: return null
        ParcelFileDescriptor.open(
            file,
            ParcelFileDescriptor.MODE_READ_ONLY,
        )
    } else {
        buildFileDescriptor(context, space)
    }

    /**
     * Called only for a non-notification space with the "png" kind, and without the requested
     * mode, so the implementation chooses how the file is opened.
     */
    abstract fun buildFileDescriptor(
        context: Context,
        space: PresetSpace,
    ): ParcelFileDescriptor?

    companion object {
        // These are compared with the lowercased kind segment, so they must stay lowercase to
        // match.
        private const val PNG_EXT = "png"
        private const val AUDIO_OGG_NAME = "audio.ogg"
        private const val INFO_PATH = "info"
    }
}
