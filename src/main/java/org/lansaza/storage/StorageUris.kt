package org.lansaza.storage

import android.net.Uri
import org.lansaza.config.PresetSpace
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

object StorageUris {

    const val SCHEME_EXT = "ext"
    const val SCHEME_ARCHIVE = "archive"
    const val SCHEME_SPACE = "space"
    const val SCHEME_ASSETS = "assets"
    const val PATH_PARAM = "path"

    /**
     * Generate the uri for a given file in the given archive
     */
    fun archiveUri(archivePath: String, filePath: String): Uri = Uri.Builder()
        .scheme(SCHEME_ARCHIVE)
        .path(archivePath)
        .appendQueryParameter(PATH_PARAM, filePath)
        .build()

    /**
     * Generate the uri for a given path in the assets
     */
    fun assetsUri(path: String): Uri = Uri.Builder()
        .scheme(SCHEME_ASSETS)
        .path(path)
        .build()

    /**
     * Generate the uri for a given file in the given space
     */
    fun spaceUri(spaceId: PresetSpace, path: String): Uri = Uri.Builder()
        .scheme(SCHEME_SPACE)
        .path(spaceId.folderName)
        .appendQueryParameter(PATH_PARAM, path)
        .build()

    /**
     * Generate the uri for a given external path
     */
    fun extUri(path: String): Uri = Uri.Builder()
        .scheme(SCHEME_EXT)
        .path(path)
        .build()


    /**
     * Performs a parse of the provided string and returns an invalid Uri if it fails
     */
    fun parseUri(uriString: String): Uri {
        // Parsing failures never throw. The caller always gets a Uri back.
        return try {
            Uri.parse(uriString)
        } catch (e: Exception) {
            Logger.w(logTag, "Cannot parse uri: $uriString")
            // The unparsable text is embedded in the scheme, so the result never matches a SCHEME_
            // constant and isStorageUri returns false for it.
            Uri.Builder()
                .scheme("invalid://$uriString")
                .build()
        }
    }

    /**
     * Return true if the Uri represents a storage file
     */
    fun isStorageUri(uri: Uri): Boolean {
        // Only archive and space URIs count as storage. Ext and assets URIs return false.
        return uri.scheme == SCHEME_ARCHIVE || uri.scheme == SCHEME_SPACE
    }

}
