/*
 * Serves read-only data for a space, addressed by a URI path of at least three segments: variant,
 * numeric id and command. openFile handles only the "png" command and returns a file descriptor.
 * query handles only "info" and returns a cursor. For the notification variant on API 23 and
 * above, files come from NotifyPresenter and info queries return null. Every other case goes to
 * the subclass's resolveFile or queryInfo. Insert, update and delete change nothing.
 */
package org.lansaza.lib

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import java.io.FileNotFoundException
import java.io.InvalidObjectException
import java.util.Locale
import org.lansaza.config.OnScreenSpaceId
import org.lansaza.config.variant.PresetVariant
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.notify.NotifyPresenter

abstract class SpaceContentProvider : ContentProvider() {
    /**
     * Request to return the image file for a given space
     *
     * @see ContentProvider.openFile
     */
    abstract fun resolveFile(context: Context, spaceId: OnScreenSpaceId): ParcelFileDescriptor?

    abstract fun queryInfo(context: Context, spaceId: OnScreenSpaceId): Cursor?


    private fun getCommand(uri: Uri): String? {
        // The command is the third path segment, lowercased with Locale.ROOT. For example,
        // "/n/12/PNG" gives "png", and a path with fewer than three segments gives null.
        val segments = uri.pathSegments
        return if (segments == null || segments.size < 3) {
            null
        } else segments[2].lowercase(Locale.ROOT)
    }


    @Throws(FileNotFoundException::class)
    private fun openSpaceFile(context: Context, spaceId: OnScreenSpaceId): ParcelFileDescriptor? {
        // On API 23 and above, the notification variant bypasses resolveFile entirely.
        return if (spaceId.presetVariant == PresetVariant.notification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val file = NotifyPresenter.getInstance(
                context
            ).getNotificationFile(spaceId.spaceId)
            // A missing file gives null. The file is always opened read-only, whatever mode was
            // requested.
            file?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }
        } else {
            resolveFile(context, spaceId)
        }
    }

    /**
     * PresetVariant.parse reads the first segment and the second must parse as an integer;
     * otherwise null is returned. For example, "n/abc/png" yields null even when the variant is
     * valid.
     */
    private fun parseSpaceId(uri: Uri): OnScreenSpaceId? {
        val segments = uri.pathSegments
        if (segments == null || segments.size < 3) {
            return null
        }
        val type = try {
            PresetVariant.parse(segments[0].lowercase(Locale.ROOT))
        } catch (e: InvalidObjectException) {
            null
        }
        type?.let {
            val spaceId = segments[1].toIntOrNull() ?: return null
            return OnScreenSpaceId(it, spaceId)
        }
        return null
    }

    private fun querySpaceInfo(context: Context, spaceId: OnScreenSpaceId): Cursor? {
        // The subclass's queryInfo is never asked about the notification variant on API 23 and
        // above.
        return if (spaceId.presetVariant == PresetVariant.notification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            null
        } else queryInfo(context, spaceId)
    }

    override fun onCreate() = false


    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * "png" maps to image/png. Every other command, including a null command from a short path,
     * maps to text/plain.
     */
    override fun getType(uri: Uri) = when (getCommand(uri)) {
        EXT_PNG -> "image/png"
        else -> "text/plain"
    }

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ) = 0

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val spaceId = parseSpaceId(uri)
        val command = getCommand(uri)
        KLog.debug(logTag(this), "Open: $uri, spaceId: $spaceId, command: $command")
        // Any exception thrown while opening, including FileNotFoundException, is logged and
        // turned into a null result.
        try {
            val context = context
            if (spaceId != null && command != null && context != null) {
                // Commands other than "png" fall through and return null.
                when (command) {
                    EXT_PNG -> return openSpaceFile(context, spaceId)
                }
            }
        } catch (e: Exception) {
            KLog.error(logTag(this), "Unable to get info for query: $uri", e)
        }
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val spaceId = parseSpaceId(uri)
        val command = getCommand(uri)
        KLog.debug(logTag(this), "Query: $uri, spaceId: $spaceId, command: $command")
        try {
            val context = context
            if (spaceId != null && command != null && context != null) {
                // Only "info" is answered. Unparsable ids, unknown commands and a missing context
                // all end in null.
                when (command) {
                    COMMAND_INFO -> return querySpaceInfo(context, spaceId)
                }
            }
        } catch (e: Exception) {
            // The warning is logged without the exception itself.
            KLog.warning(logTag(this), "Unable to get info for query: $uri")
        }

        return null // Nothing found
    }

    companion object {
        private const val EXT_PNG = "png"
        private const val COMMAND_INFO = "info"
    }
}
