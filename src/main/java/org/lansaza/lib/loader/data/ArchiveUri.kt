/*
 * Wraps a "kuri" Uri that names one entry inside a zip archive. The archive is either in a storage
 * folder, under the sdcard authority, or an asset inside another installed package, whose package
 * name is the authority. The companion builders put the archive path in both the Uri path and the
 * "archive" parameter, the entry in "file", and a stamp in "modified". openStream and
 * getLastModified pick a private helper by authority; each helper opens the archive and moves to
 * the named entry. Equality and hashing use only the wrapped Uri.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InvalidObjectException
import java.util.zip.ZipInputStream
import org.lansaza.config.AppSettings
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.joinPath
import org.lansaza.lib.extensions.openEntry
import org.lansaza.lib.extensions.openInputStream

class ArchiveUri private constructor(val uri: Uri) {

    /**
     * Tries the text after the last dot of the archive parameter first; for example, "a/b.ext"
     * passes "ext" to fromName. Only if that gives null is the last path segment tried.
     */
    val variant: PresetVariant?
        get() {
            uri.getQueryParameter(ARCHIVE_PARAM)
                ?.split(".")?.lastOrNull()
                ?.let { PresetVariant.fromName(it) }
                ?.let { return it }

            return uri.pathSegments
                ?.lastOrNull()
                ?.let { PresetVariant.fromName(it) }
        }

    /**
     * Gives null when there is no archive parameter; otherwise the settings map the archive path
     * to a storage entry and open it, which may also give null.
     */
    private fun findArchiveStream(context: Context): InputStream? = uri.getQueryParameter(ARCHIVE_PARAM)?.let {
        AppSettings.get(context)
            .getStorageFolder(it)
            ?.openInputStream(context)
    }

    /**
     * Opens the asset at the Uri path, with its leading slash removed, inside the authority's
     * package and returns a stream positioned on the "file" entry, which the caller must close. A
     * missing "file" parameter fails on !!, and an uninstalled package makes createPackageContext
     * throw NameNotFoundException.
     */
    @Throws(IOException::class)
    private fun openArchiveStream(context: Context): InputStream {
        val authority = uri.authority
        val zipEntryName = uri.getQueryParameter(FILE_PARAM)!!
        return context.createPackageContext(authority, Context.CONTEXT_RESTRICTED)
            ?.assets
            ?.open(uri.path!!.removePrefix("/"))
            ?.buffered()
            ?.let { ZipInputStream(it).openEntry(zipEntryName).stream }
            ?: throw FileNotFoundException("File not found: $uri")
    }

    /**
     * Does the same lookup as openArchiveStream but reads only the entry's lastModified, then
     * closes the zip stream through use.
     */
    @Throws(IOException::class)
    private fun getArchiveLastModified(context: Context): Long {
        val authority = uri.authority
        val zipEntryName = uri.getQueryParameter(FILE_PARAM)!!

        return context.createPackageContext(authority, Context.CONTEXT_RESTRICTED)
            ?.assets
            ?.open(uri.path!!.removePrefix("/"))
            ?.buffered()
            ?.let { ZipInputStream(it).use { zip -> zip.openEntry(zipEntryName).lastModified } }
            ?: throw FileNotFoundException("File not found: $uri")
    }

    /**
     * A missing "file" parameter or a null archive stream is reported as FileNotFoundException
     * instead of failing on !!.
     */
    @Throws(IOException::class)
    private fun openSdcardStream(context: Context): InputStream {
        val zipEntryName =
            uri.getQueryParameter(FILE_PARAM) ?: throw FileNotFoundException("Empty file uri: $uri")
        return findArchiveStream(context)
            ?.let { ZipInputStream(it.buffered()).openEntry(zipEntryName).stream }
            ?: throw FileNotFoundException("File not found: $uri")
    }

    /**
     * The archive stream is closed by use once the entry's timestamp is read; failures map to
     * FileNotFoundException as in openSdcardStream.
     */
    @Throws(IOException::class)
    private fun getSdcardLastModified(context: Context): Long {
        val zipEntryName =
            uri.getQueryParameter(FILE_PARAM) ?: throw FileNotFoundException("Empty file uri: $uri")
        return findArchiveStream(context)
            ?.use { ZipInputStream(it.buffered()).openEntry(zipEntryName).lastModified }
            ?: throw FileNotFoundException("File not found: $uri")
    }

    @Throws(IOException::class)
    fun openStream(context: Context): InputStream {
        // The relative provider authority is rejected; any other authority is treated as a package
        // name whose assets hold the archive.
        return when (uri.authority) {
            SDCARD_AUTHORITY -> {
                openSdcardStream(context)
            }

            PROVIDER_AUTHORITY -> throw UnsupportedOperationException("Relative auth not supported")
            // Presets are deployed with full package name as authority
            else -> {
                openArchiveStream(context)
            }
        }
    }

    /**
     * Any IOException or a missing package yields 0, so an unreadable archive looks like epoch zero
     * instead of failing.
     * UnsupportedOperationException is not caught and still propagates.
     */
    fun getLastModified(context: Context): Long {
        return try {
            when (uri.authority) {
                SDCARD_AUTHORITY -> {
                    getSdcardLastModified(context)
                }

                PROVIDER_AUTHORITY -> throw UnsupportedOperationException("Relative auth not supported")
                // Presets are deployed with full package name as authority
                else -> {
                    getArchiveLastModified(context)
                }
            }
        } catch (e: IOException) {
            AppLogger.warnWithException(getTypeName(), "Unable to get last modification", e)
            0
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.warnWithException(getTypeName(), "Unable to get last modification", e)
            0
        }
    }

    fun listArchiveFiles(extensions: List<String>, includeSubdirs: Boolean = true): List<String> {
        TODO("Implement list files inside archive")
    }

    /**
     * The sdcard authority maps to a fixed kfile authority, and package Uris take their
     * "authority" parameter. The path joins the archive and file parameters, and a trailing slash
     * left by the join is dropped.
     */
    fun toKFileUri(): Uri {
        val authority = when (uri.authority) {
            SDCARD_AUTHORITY -> "org.lansaza.sdcard.000"
            PROVIDER_AUTHORITY -> throw InvalidObjectException("Relative Uri unsupported")
            else -> uri.getQueryParameter(AUTHORITY_PARAM)
        }
        return Uri.Builder()
            .scheme("kfile")
            .authority(authority)
            .encodedPath(
                uri.getQueryParameter(ARCHIVE_PARAM)
                    .joinPath(uri.getQueryParameter(FILE_PARAM) ?: "")
                    .removeSuffix("/")
            )
            .build()
    }

    /**
     * Uris must match exactly, so a different "modified" value makes two instances unequal.
     */
    override fun equals(other: Any?): Boolean = (other as? ArchiveUri)?.uri == uri

    override fun hashCode(): Int = uri.hashCode()

    override fun toString(): String = uri.toString()

    companion object {

        private const val SCHEME = "kuri"

        private const val SDCARD_AUTHORITY = "org.lansaza.sdcard"
        private const val PROVIDER_AUTHORITY = "org.lansaza.provider"

        // These keys are written by the builders and read back by the accessors, so both sides
        // must agree.
        private const val ARCHIVE_PARAM = "archive"
        private const val FILE_PARAM = "file"
        private const val AUTHORITY_PARAM = "authority"
        private const val MODIFIED_PARAM = "modified"

        // The package name becomes the authority, and "authority" keeps the provider authority for
        // toKFileUri.
        fun createPackageUri(
            authority: String,
            pkg: String,
            archive: String,
            lastModified: Long,
            path: String = ""
        ): ArchiveUri = ArchiveUri(
            Uri.Builder()
                .scheme(SCHEME)
                .authority(pkg)
                .path(archive)
                .appendQueryParameter(ARCHIVE_PARAM, archive)
                .appendQueryParameter(FILE_PARAM, path)
                .appendQueryParameter(AUTHORITY_PARAM, authority)
                .appendQueryParameter(MODIFIED_PARAM, lastModified.toString())
                .build()
        )

        // Uses the same layout under the fixed sdcard authority; a null lastModified is written as
        // 0.
        fun createSdcardUri(
            archivePath: String,
            archiveFilePath: String = "",
            lastModified: Long? = null
        ): ArchiveUri = ArchiveUri(
            Uri.Builder()
                .scheme(SCHEME)
                .authority(SDCARD_AUTHORITY)
                .path(archivePath)
                .appendQueryParameter(ARCHIVE_PARAM, archivePath)
                .appendQueryParameter(FILE_PARAM, archiveFilePath)
                .appendQueryParameter(MODIFIED_PARAM, (lastModified ?: 0L).toString())
                .build()
        )

        fun fromString(uri: String): ArchiveUri = ArchiveUri(Uri.parse(uri))

        fun fromUri(uri: Uri): ArchiveUri = ArchiveUri(uri)

        // A failing parse, such as one on a null string, gives false instead of throwing.
        fun isArchiveUri(uri: String?): Boolean {
            return try {
                Uri.parse(uri).scheme == SCHEME
            } catch (e: Exception) {
                false
            }
        }
    }
}
